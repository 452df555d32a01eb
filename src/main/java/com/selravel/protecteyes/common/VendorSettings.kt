package com.selravel.protecteyes.common

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

class VendorSettings private constructor() {
    /**
     * Opens the phone maker's background/auto-start page where one is known, else the app's
     * details page, and records the step as done so the resume checks don't reopen it.
     */
    fun openSettings(activity: Activity) {
        PreferenceHelper.provider.getPrefs(activity.applicationContext).edit().putBoolean("kdhjbntjfudkdmfnhgiu", true).apply()
        val known = autoStartPages[Build.MANUFACTURER.lowercase()]
        val intent = if (known != null) {
            Intent().setComponent(ComponentName(known.first, known.second))
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
        }
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName)))
        }
    }

    companion object {
        val navigator = VendorSettings()

        private val autoStartPages = mapOf(
            "xiaomi" to ("com.miui.securitycenter" to "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            "huawei" to ("com.huawei.systemmanager" to "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            "oppo" to ("com.coloros.safecenter" to "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            "vivo" to ("com.iqoo.secure" to "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
        )
    }
}
