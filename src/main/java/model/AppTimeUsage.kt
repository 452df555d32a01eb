package model

import android.graphics.drawable.Drawable

/** Foreground time of one app in a time range, in milliseconds. */
class AppTimeUsage(var usageTime: Long, val appName: String, val icon: Drawable, val packageName: String)
