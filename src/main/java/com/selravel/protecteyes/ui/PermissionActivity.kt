package com.selravel.protecteyes.ui

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView
import com.selravel.protecteyes.R
import com.selravel.protecteyes.base.BaseActivity
import com.selravel.protecteyes.common.AppHelper
import com.selravel.protecteyes.common.AppUsageUtils
import com.selravel.protecteyes.common.NotificationSettings
import com.selravel.protecteyes.common.PreferenceHelper
import com.selravel.protecteyes.common.ToastHelper
import com.selravel.protecteyes.common.VendorSettings

/** One row for each check MainActivity runs on resume: whether it is granted, and its settings page. */
class PermissionActivity : BaseActivity() {
    private class Row(val viewId: Int, val label: Int, val granted: () -> Boolean, val open: () -> Unit)

    private val rows = listOf(
        Row(R.id.tv_perm_float, R.string.str_perm_float, { d2.a.c(applicationContext) }, { d2.a.a(applicationContext) }),
        Row(R.id.tv_perm_notification, R.string.str_perm_notification,
            { NotificationSettings.instance.isNotificationEnabled(applicationContext) },
            { NotificationSettings.instance.openNotificationSettings(applicationContext) }),
        Row(R.id.tv_perm_usage, R.string.str_perm_usage,
            { AppUsageUtils.hasRecentUsageStats(applicationContext) },
            { AppUsageUtils.openUsageAccessSettings(applicationContext) }),
        Row(R.id.tv_perm_battery, R.string.str_perm_battery,
            { AppHelper.helper.isIgnoringBatteryOptimizations(this) },
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:$packageName")))
                }
            }),
        Row(R.id.tv_perm_background, R.string.str_perm_background,
            { PreferenceHelper.provider.getPrefs(applicationContext).getBoolean("kdhjbntjfudkdmfnhgiu", false) },
            { VendorSettings.navigator.openSettings(this) }),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)
        findViewById<ImageView>(R.id.iv_return_setting).setOnClickListener { finish() }
        for (row in rows) {
            findViewById<TextView>(row.viewId).setOnClickListener {
                try {
                    row.open()
                } catch (e: Exception) {
                    ToastHelper.toaster.showError(this, e.toString())
                }
            }
        }
    }

    /** Refreshed on each return from a settings page. */
    override fun onResume() {
        super.onResume()
        for (row in rows) {
            val granted = row.granted()
            findViewById<TextView>(row.viewId).apply {
                text = getString(row.label) + "：" + getString(if (granted) R.string.str_granted else R.string.str_not_granted)
                setTextColor(resources.getColor(if (granted) R.color.colorPrimary else R.color.colorWarnText))
            }
        }
    }
}
