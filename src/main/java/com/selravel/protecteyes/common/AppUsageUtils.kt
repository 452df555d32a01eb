/*
 * Reads the system usage-event stream through UsageStatsManager to count app launches, sum each
 * app's foreground time, find the most recent foreground package, and resolve app labels and icons
 * through PackageManager. The counting and timing methods walk the events in order and keep their
 * results in a list. The find...Index helpers search that list by package name, and label and icon
 * lookups run only when a package first appears. The remaining methods check for the usage-access
 * settings screen, open it with fallbacks, and treat a non-empty last-hour stats query as proof of
 * access.
 */
package com.selravel.protecteyes.common

import android.annotation.SuppressLint
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.yl.lib.privacy_proxy.PrivacyProxyCall
import model.AppCount
import model.AppTimeUsage
import model.ForegroundSession

class AppUsageUtils {
    companion object {

        /**
         * Linear scan that returns the index of the first entry whose packageName equals pkg, or
         * -1 when there is none. Callers treat -1 as the signal to append a new entry. Because
         * each event triggers a scan, the builders cost the number of events times the number of
         * distinct packages.
         */
        fun findAppCountIndex(appCountList: MutableList<AppCount>, pkg: String): Int {
            for(i in appCountList.indices){
                if(appCountList[i].packageName == pkg){
                    return i
                }
            }
            return -1
        }
        /**
         * Same scan as findAppCountIndex, over AppTimeUsage entries, with the same -1 convention.
         */
        fun findAppTimeIndex(appTimeList: MutableList<AppTimeUsage>, pkg: String): Int {
            for(i in appTimeList.indices){
                if(appTimeList[i].packageName == pkg){
                    return i
                }
            }
            return -1
        }

        /**
         * Returns null when the package is not installed, because the NameNotFoundException is
         * caught and only printed. PackageInfo is fetched only to reach applicationInfo for the
         * icon.
         */
        fun getAppIcon(context: Context, pkg: String): Drawable? {
            var appIcon: Drawable? = null
            var packageInfo: PackageInfo? = null
            try {
                packageInfo = context
                    .applicationContext
                    .packageManager
                    .getPackageInfo(
                        pkg,
                        PackageManager.GET_CONFIGURATIONS
                    )
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            if (packageInfo != null) {
                appIcon = packageInfo.applicationInfo
                    .loadIcon(context.applicationContext.packageManager)
            }
            return appIcon
        }
        /**
         * Returns an empty string rather than null when the package is not found, so callers
         * cannot tell a missing package from a blank label.
         */
        fun getAppLabel(context: Context, pkg: String): String {
            var appName = ""
            var packageInfo: PackageInfo? = null
            try {
                packageInfo = context
                    .applicationContext
                    .packageManager
                    .getPackageInfo(
                        pkg,
                        PackageManager.GET_CONFIGURATIONS
                    )
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            if (packageInfo != null) {
                appName = packageInfo.applicationInfo
                    .loadLabel(context.applicationContext.packageManager).toString()
            }
            return appName
        }
        /**
         * Never returns null: any failure, not only a missing package, falls back to the
         * platform's default activity icon. The list builders use this method rather than
         * getAppIcon, so every result entry has an icon.
         */
        fun getPackageIcon(context: Context, packname: String): Drawable {
            val pm = context.packageManager
            return try { pm.getApplicationIcon(packname) }
            catch (e: Exception) {
                e.printStackTrace()
                pm.defaultActivityIcon
            }
        }


        //应用启动次数
        @SuppressLint("WrongConstant")
        fun getAppLaunchCounts(context: Context, startTime: Long, endTime: Long): MutableList<AppCount>{
            // A run of MOVE_TO_FOREGROUND events for the same package counts once. lastPackageName
            // changes only on foreground events, so other events in between do not break the run.
            // For example, foregrounds of A, A, B, A give A=2 and B=1. A, then A going to the
            // background, then A again, counts A only once.
            val mUsageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val event = mUsageStatsManager.queryEvents(startTime, endTime)
            val resultAppsInfo = mutableListOf<AppCount>()
            var lastPackageName = ""
            while (event.hasNextEvent()){
                // A fresh Event is allocated on every pass, and getNextEvent fills it in.
                val bean = UsageEvents.Event()
                //这出会循环取出应用的启动和关闭，所以需要对重复的应用去重
                event.getNextEvent(bean)
                //返回的是MOVE_TO_FOREGROUND，代表启动了应用
                if (bean.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    if (bean.packageName == lastPackageName) continue
                    lastPackageName = bean.packageName
                    val p = findAppCountIndex(resultAppsInfo, bean.packageName)
                    if(p == -1){
                        // Label and icon are resolved only when a package is first seen; later
                        // launches just increment the count.
                        val appName = getAppLabel(context, bean.packageName)
                        val icon = getPackageIcon(context, bean.packageName)
                        resultAppsInfo.add(AppCount(1, appName, icon, bean.packageName))
                    }else{
                        resultAppsInfo[p].count =
                            resultAppsInfo[p].count + 1
                    }
                }
            }
            return resultAppsInfo
        }

        //应用使用时间
        @SuppressLint("WrongConstant")
        fun getAppUsageTimes(context: Context, startTime: Long, endTime: Long): MutableList<AppTimeUsage>{
            // Pairs each foreground event with the next end event of the same package and adds up
            // the gaps in milliseconds. For example, A foregrounded at 1000 and paused at 4000,
            // then foregrounded at 6000 and stopped at 7000, gives 3000 + 1000 = 4000. A session
            // still open at endTime is not counted at all.
            val mUsageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val event = mUsageStatsManager.queryEvents(startTime, endTime)
            val resultAppsInfo = mutableListOf<AppTimeUsage>()
            //临时存储结果的map，需要对重复的应用记录做累积，累积时间
            val usageEvents = HashMap<String, ForegroundSession>()
            while (event.hasNextEvent()){
                val bean = UsageEvents.Event()
                //这出会循环取出应用的信息
                event.getNextEvent(bean)
                when (bean.eventType) {
                    // Session ends: MOVE_TO_BACKGROUND (ACTIVITY_PAUSED) and
                    // ACTIVITY_STOPPED. A pause followed by a stop closes the session only once,
                    // because the first removes it and the second finds no entry. An end with no
                    // recorded start, such as a session that began before startTime, is ignored.
                    UsageEvents.Event.MOVE_TO_BACKGROUND, UsageEvents.Event.ACTIVITY_STOPPED -> {
                        if (usageEvents.containsKey(bean.packageName)) {
                            val session = usageEvents[bean.packageName]!!
                            val p = findAppTimeIndex(resultAppsInfo, bean.packageName)
                            if(p == -1){
                                // The first closed session of a package creates its entry; later
                                // sessions add to usageTime in the else branch.
                                val usageTime = bean.timeStamp - session.timeStamp
                                val appName = getAppLabel(context, bean.packageName)
                                val icon = getPackageIcon(context, bean.packageName)
                                resultAppsInfo.add(AppTimeUsage(usageTime, appName, icon, bean.packageName))
                            }else{
                                resultAppsInfo[p].usageTime =
                                    resultAppsInfo[p].usageTime + (bean.timeStamp - session.timeStamp)
                            }
                            // Removing the open session is what makes a later end event for the
                            // same package find nothing and be ignored.
                            usageEvents.remove(bean.packageName)
                        }
                    }
                    // A second start before any end restarts the
                    // session, which drops the unclosed time before it.
                    UsageEvents.Event.MOVE_TO_FOREGROUND -> {
                        // Only the timeStamp of this session is read later, when the end event
                        // computes the elapsed time.
                        val sessionStart = ForegroundSession(
                            bean.timeStamp,
                            bean.packageName,
                            bean.eventType
                        )
                        usageEvents.remove(bean.packageName)
                        usageEvents[bean.packageName] = sessionStart
                    }
                }
            }
            return resultAppsInfo
        }




        /**
         * Resolves the default home activity with flags 0. The !! throws if resolveActivity
         * returns null. The method returns "" when there is no activityInfo or when the resolved
         * package is the system package "android", and otherwise returns the launcher's package
         * name.
         */
        fun getHomePackageName(context: Context): String{
            val mainIntent = Intent(Intent.ACTION_MAIN)
            mainIntent.addCategory(Intent.CATEGORY_HOME)
            val mainInfo = context.packageManager.resolveActivity(mainIntent, 0)!!
            if (mainInfo.activityInfo == null) return ""
            return if (mainInfo.activityInfo.packageName == "android") {
                ""
            } else {
                mainInfo.activityInfo.packageName
            }
        }
        //鉴权页面
        fun isUsageAccessSettingsAvailable(context: Context): Boolean {
            val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
            // The query goes through PrivacyProxyCall.Proxy rather than calling packageManager
            // directly. The result is true when at least one activity matches the usage-access
            // action under MATCH_DEFAULT_ONLY.
            val list = PrivacyProxyCall.Proxy.queryIntentActivities(
                context.applicationContext.packageManager,
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            )
            return list.size > 0
        }

        /**
         * Tries three screens in turn: usage access scoped to this app, then the general
         * usage-access screen, then a toast followed by an explicit security-settings component.
         * Only a failure of that last step is swallowed, after printing its stack trace.
         * FLAG_ACTIVITY_NEW_TASK is set each time because context need not be an Activity.
         */
        fun openUsageAccessSettings(context: Context) {
            try {
                val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                //直接打开当前应用的使用统计权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The package URI is attached only on API 29 (Q) and above; older versions
                    // open the general list.
                    intent.data = Uri.parse("package:${context.packageName}")
                }
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    //打开通用使用统计权限页面
                    val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                } catch (ex: Exception) {
                    try {
                        // The toast is shown before the security-settings attempt, so it appears
                        // even if that attempt then fails.
                        ToastHelper.showToast(context, "无法跳转到授权页面")
                        //打开手机设置界面
                        val intent = Intent(Settings.ACTION_SECURITY_SETTINGS)
                        intent.component = ComponentName(
                            "com.android.settings",
                            "com.android.settings.Settings\$SecuritySettingsActivity"
                        )
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(intent)
                    } catch (exx: Exception) {
                        exx.printStackTrace()
                    }
                }
            }
        }


        /**
         * Widens the lookback window until a foreground package is found. The windows span 1, 10,
         * 100, 1000, 10000 and finally 100000 minutes: the check runs after each query, and
         * interval exceeds 10000 only once it reaches 100000. The method returns "" if even the
         * widest window has no foreground event.
         */
        fun getRecentForegroundApp(context: Context): String {
            var interval = 1
            // endTime is computed once, 10 s ahead of now, so every widened window shares the same
            // end and only its start moves back.
            val endTime = System.currentTimeMillis() + 10000 // 将结束时间设置为当前更远的一段时间
            while (true) {
                val queryTime = 1000L * 60 // 查询 1 分钟的事件
                val packageName =
                    getForegroundPackage(context, endTime - queryTime * interval, endTime)
                if (packageName != "" || interval > 10000) {
                    return packageName
                }
                interval *= 10
            }
        }

        //最上层应用
        @SuppressLint("WrongConstant")
        fun getForegroundPackage(context: Context, startTime: Long, endTime: Long): String{
            // Returns the package of the last MOVE_TO_FOREGROUND event in the window. Because
            // events are delivered in time order, that is the most recent one. The method returns
            // "" when the window has no such event.
            val mUsageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val event = mUsageStatsManager.queryEvents(startTime, endTime)
            var resultPackage = ""
            while (event.hasNextEvent()){
                val bean = UsageEvents.Event()
                //这出会循环取出应用的信息
                event.getNextEvent(bean)
                when (bean.eventType) {
                    //应用启动
                    UsageEvents.Event.MOVE_TO_FOREGROUND -> resultPackage = bean.packageName
                }
            }
            return resultPackage
        }

        //判断是否有使用统计权限
        @SuppressLint("WrongConstant")
        fun hasRecentUsageStats(context: Context): Boolean {
            // Queries daily-interval stats for the last hour. A null or empty result returns false
            // and is read as lacking usage access. Any non-empty result returns true.
            val currentTime = System.currentTimeMillis()
            val usageStatsManager = context
                .applicationContext
                .getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            // Checking for stats for the last hour.
            val stats = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY,
                currentTime - 60 * 60 * 1000,
                currentTime
            )
            return stats != null && !stats.isEmpty()
        }

    }
}
