package com.selravel.protecteyes.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import com.afollestad.materialdialogs.MaterialDialog
import com.selravel.protecteyes.R

/** The app's shared helpers: battery optimisation, the rate prompt, the session, VIP type and time text. */
class AppHelper private constructor() {
    /** Below API 23 there is no battery optimisation, so nothing needs ignoring. */
    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }

    /** Asks for a rating; accepting stores "jump", so the request doesn't come back, and opens the store page. */
    fun showRateDialog(activity: Activity, opens: Int) {
        MaterialDialog(activity).show {
            title(R.string.str_rate_title)
            message(text = activity.getString(R.string.str_rate_content, opens))
            positiveButton(R.string.str_rate_ok) {
                PreferenceHelper.provider.getPrefs(activity.applicationContext).edit().putBoolean("jump", true).apply()
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
                } catch (e: Exception) {
                    ToastHelper.toaster.showError(activity, activity.getString(R.string.str_no_android_market))
                }
            }
            negativeButton(R.string.str_rate_refuse)
        }
    }

    /** A stored userId of -1 or an empty token is the logged-out state that MainActivity writes. */
    fun isLoggedIn(context: Context): Boolean {
        val sp = PreferenceHelper.provider.getPrefs(context.applicationContext)
        return sp.getInt("userId", -1) != -1 && !sp.getString("token", "").isNullOrEmpty()
    }

    /** 0 unpaid, 1 and 2 the paid kinds, as the server's vipState. */
    fun getVipType(context: Context): Int =
        PreferenceHelper.provider.getPrefs(context.applicationContext).getInt("lsjjherewrwerewrewrkjfjddww", 0)

    companion object {
        val helper = AppHelper()

        /** 5 -> "05": minutes after the hours. */
        fun padTwoDigits(value: Int): String = if (value < 10) "0$value" else value.toString()
    }
}
