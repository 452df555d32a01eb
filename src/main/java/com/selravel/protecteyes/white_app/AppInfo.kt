package com.selravel.protecteyes.white_app

import android.graphics.drawable.Drawable

/** One launcher activity as the app list shows it; isWhite tells whether it is on the whitelist. */
data class AppInfo(
    val pkg: String,
    val mainActivity: String,
    val icon: Drawable,
    val appName: String,
    var isWhite: Boolean,
)
