package com.selravel.protecteyes.common

import android.content.Context
import android.widget.Toast

class ToastHelper private constructor() {
    fun show(context: Context, text: String) = showToast(context, text)

    fun showSuccess(context: Context, text: String) = showToast(context, "✔ $text")

    fun showError(context: Context, text: String) = showToast(context, "✖ $text", Toast.LENGTH_LONG)

    fun showInfo(context: Context, text: String) = showToast(context, "ℹ $text")

    fun showWarning(context: Context, text: String) = showToast(context, "⚠ $text", Toast.LENGTH_LONG)

    companion object {
        val toaster = ToastHelper()

        fun showToast(context: Context, text: String, duration: Int = Toast.LENGTH_SHORT) {
            Toast.makeText(context.applicationContext, text, duration).show()
        }
    }
}
