/*
 * Starts and stops Android services only after checking whether a service with the given class
 * name is already running. The check is made by isServiceRunning, which scans ActivityManager's
 * running-service list. On Android O and later, a start from a context that is not an Activity
 * goes through startForegroundService. startServiceIfAllowed also reads a boolean preference
 * through SPUtils and returns early when it is true.
 */
package com.selravel.protecteyes.common

import android.app.Activity
import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.selravel.protecteyes.R

class ServiceHelper {
    companion object ServiceController {
        fun startServiceSafely(context: Context, className: String, intent: Intent){
            if (!isServiceRunning(context, className)) {
                // On API 26+, a non-Activity context uses startForegroundService, and the started
                // service is then expected to call startForeground promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context !is Activity) {
                    context.startForegroundService(intent)
                } else {
                    context.startService(intent)
                }
            }
        }
        fun startServiceIfAllowed(context: Context, className: String, clazz: Class<out Service>){
            //如果用户未同意隐私协议或登录，则等待用户主动自启动Service
            if (SPUtils.getInstance().getBoolean("privacy20191212", false)) {
                LogUtils.d("用户尚未同意隐私协议或登录，暂不自启动Service")
                return
            }
            if (!isServiceRunning(context, className)) {
                // Unlike startServiceSafely, the intent is built here from the class alone, with
                // no extras.
                val intent = Intent(context, clazz)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context !is Activity) {
                    context.startForegroundService(intent)
                } else {
                    context.startService(intent)
                }
            }
        }
        fun stopServiceIfRunning(context: Context,serviceName:String, clazz: Class<*>){
            if (isServiceRunning(context, serviceName)) {
                context.stopService(Intent(context, clazz))
            }
        }
        fun isServiceRunning(context: Context, className: String): Boolean {
            (context.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).let {
                // If the running-service list comes back null, a toast is shown and the service
                // counts as running. The start helpers then do nothing, while stopServiceIfRunning
                // still sends stopService.
                val serviceList = it.getRunningServices(Integer.MAX_VALUE) ?: run{
                    ToastHelper.toaster.show(context.applicationContext, context.getString(R.string.str_unable_detect))
                    return true
                }
                for (serviceInfo in serviceList) {
                    // This is an exact match on the component's class name, so callers must pass
                    // the fully qualified service class name, not a simple name.
                    if (serviceInfo.service.className == className) {
                        return true
                    }
                }
                return false
            }
        }
    }
}
