package com.selravel.protecteyes.common

import android.content.Context
import android.content.SharedPreferences

class PreferenceHelper private constructor() {
    /** The app's own settings: work/rest times, the switch, the session and the counters. */
    fun getPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences("protect_eyes", Context.MODE_PRIVATE)

    companion object {
        val provider = PreferenceHelper()
    }
}
