/*
 * Keeps one shared repository over a WhiteAppDao for whitelisted apps and also lists the apps a
 * launcher can start. Callers get it through getInstance. Storage calls pass straight to the DAO,
 * most as suspend functions, while getLiveWhiteApps returns an observable list. loadLauncherApps
 * asks the package manager for launchable activities, sorts them by label and turns each into an
 * AppInfo.
 */
package com.selravel.protecteyes.white_app

import android.content.Intent
import android.content.pm.ResolveInfo
import androidx.lifecycle.LiveData
import com.blankj.utilcode.util.Utils
import com.yl.lib.privacy_proxy.PrivacyProxyCall
import java.util.Collections

class LockRepository private constructor(private val whiteAppDao: WhiteAppDao) {

    companion object {
        @Volatile private var instance: LockRepository? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * later calls keep the first DAO and ignore their argument.
         */
        fun getInstance(whiteAppDao: WhiteAppDao) =
            instance ?: synchronized(this) {
                instance ?: LockRepository(whiteAppDao).also { instance = it }
            }
    }

    suspend fun insert(whiteApp: WhiteApp): Long {
        return whiteAppDao.insertWhiteApp(whiteApp)
    }

    suspend fun insertAll(whiteApps: List<WhiteApp>): List<Long> {
        return whiteAppDao.insertWhiteApps(whiteApps)
    }

    suspend fun update(whiteApp: WhiteApp){
        whiteAppDao.updateWhiteApp(whiteApp)
    }
    suspend fun updateAll(whiteApps: List<WhiteApp>){
        // Each item is a separate DAO call rather than one batch update.
        whiteApps.forEach { whiteAppDao.updateWhiteApp(it) }
    }

     suspend fun loadLauncherApps(): MutableList<AppInfo> {
        val appInfoList = mutableListOf<AppInfo>()
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        // Matches every activity that declares MAIN with LAUNCHER, so an app with two launcher
        // activities yields two entries.
        val ris = PrivacyProxyCall.Proxy.queryIntentActivities(Utils.getApp().packageManager, intent, 0)
        val packageManager = Utils.getApp().packageManager;
        // Sorts the result list in place, so the returned order follows display labels.
        Collections.sort(ris, ResolveInfo.DisplayNameComparator(packageManager))
        ris.forEach {
            val pkgName = it.activityInfo.packageName;
            val mainActivityName = it.activityInfo.name
            val appIcon = it.loadIcon(Utils.getApp().packageManager)
            val appName = it.loadLabel(Utils.getApp().packageManager).toString()
            // Every entry starts with false in its last field.
            appInfoList.add(AppInfo(pkgName, mainActivityName, appIcon, appName, false))
        }
        return appInfoList
    }

    suspend fun getAll(): MutableList<WhiteApp> {
        return whiteAppDao.getAllWhiteApps()
    }

    fun getLiveWhiteApps(): LiveData<List<WhiteApp>> {
        return whiteAppDao.getAllWhiteAppsLive()
    }

     suspend fun isWhiteApp(pkg: String, mainActivity: String): Boolean {
        return whiteAppDao.isWhiteAppExists(pkg, mainActivity)
    }

     suspend fun delete(whiteApp: WhiteApp) {
        whiteAppDao.deleteWhiteApp(whiteApp)
    }

}
