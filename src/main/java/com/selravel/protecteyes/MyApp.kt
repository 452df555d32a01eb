/*
 * Application that passes itself and a hook builder, with a debug tag and a FilePathLogger, to a
 * static call in attachBaseContext. It then keeps itself as the process-wide instance in onCreate,
 * for initSdks to use.
 */
package com.selravel.protecteyes

import android.app.Application
import android.content.Context
import android.util.Log
import com.yl.lib.sentry.hook.d_2

open class MyApp : Application() {
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        Log.d("MyApp", "attachBaseContext")

        val hookBuilder = d_2()
                .d("frogtodo_privacy")//调试日志的标识，类似TAG
                .c(FilePathLogger())//监测的文件监听类
        com.yl.lib.sentry.hook.c_2.a_2.f.g(this, hookBuilder)
    }



    override fun onCreate() {
        super.onCreate()

        instance = this

        Log.d("MyApp", "!!!start:" + System.currentTimeMillis())
    }

    companion object {
        @Volatile
        private var instance: Application? = null
        @Volatile
        private var initialized = false
        /**
         * This throws if it is called before onCreate has stored the instance, because casting
         * null to MyApp fails.
         */
        fun getApp(): MyApp = instance as MyApp
        fun isInitialized(): Boolean = initialized
        fun setInitialized(init: Boolean) {
            initialized = init
        }
    }
}
