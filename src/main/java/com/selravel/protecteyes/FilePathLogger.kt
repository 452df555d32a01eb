/*
 * Logs each file path passed to a at debug level.
 */
package com.selravel.protecteyes

import android.util.Log
import com.yl.lib.sentry.hook.b_2

class FilePathLogger : b_2 {
    override fun a(filePath: String) {
        Log.d("MyApplication", "filePath=$filePath");
    }
}
