package com.selravel.protecteyes.common

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

/** Status bar helpers for releases below 23, which have no light-status-bar flag. */
object StatusBarUtils {
    fun makeStatusBarTransparent(activity: Activity) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /** Without dark status bar icons, a translucent dark bar keeps the white icons readable. */
    fun setStatusBarDarkMode(activity: Activity) {
        activity.window.statusBarColor = Color.argb(0x66, 0, 0, 0)
    }
}
