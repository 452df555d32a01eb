package model

import android.graphics.drawable.Drawable

/** Launches of one app in a time range. */
class AppCount(var count: Int, val appName: String, val icon: Drawable, val packageName: String)
