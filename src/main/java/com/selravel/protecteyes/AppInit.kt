/*
 * Reads this build's channel name from manifest meta-data, then runs one-time setup of the
 * analytics, toast, event-bus and share SDKs. initSdks guards itself with the MyApp initialized
 * flag, so only its first call does any work. It needs MyApp.onCreate to have run first, because
 * every step gets its context from MyApp.getApp.
 */
package com.selravel.protecteyes

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import android.view.Gravity

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.oasisfeng.condom.CondomContext
import com.oasisfeng.condom.CondomProcess
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig

private const val UMENG_APP_KEY = "YOUR_UMENG_APP_KEY"
private const val UMENG_SECRET = "YOUR_UMENG_SECRET"
private const val WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID"
private const val WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET"
private const val QQ_APP_ID = "YOUR_QQ_APP_ID"
private const val QQ_APP_KEY = "YOUR_QQ_APP_KEY"
fun getChannelName(context: Context): String? {
    var channelName: String? = null
    try {
        val packageManager = context.packageManager
        if (packageManager != null) {
            val applicationInfo = packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            if (applicationInfo != null) {
                // A missing UMENG_CHANNEL key makes toString give the string "null". Absent
                // metaData or an exception leaves channelName as real null.
                channelName = applicationInfo.metaData?.let { (it.get("UMENG_CHANNEL") as Any?).toString() }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // Only the string "null" becomes "nothing". A real null is returned as null and passed on to
    // UMConfigure.
    if (channelName == "null") {
        channelName = "nothing"
    }
    Log.i("MyApplication", "360加固渠道名：" + channelName)
    return channelName

}

fun initSdks() {
    // The flag is set before any SDK call, so the setup below is never retried, even if a step
    // throws.
    if (MyApp.isInitialized()) return
    MyApp.setInitialized(true)

    val channelName = getChannelName(MyApp.getApp())

    Utils.init(MyApp.getApp())
    CondomProcess.installExceptDefaultProcess(MyApp.getApp())

    Utils.init(MyApp.getApp())
    // preInit runs before init, and both use the same key and channel through a CondomContext
    // wrapper tagged "UMSDK".
    UMConfigure.preInit(CondomContext.wrap(MyApp.getApp(), "UMSDK"), UMENG_APP_KEY, channelName)
    UMConfigure.setLogEnabled(AppUtils.isAppDebug())
    // center toasts
    ToastUtils.make().setGravity(Gravity.CENTER,0,0)

    // This configures the event bus once, before any screen subscribes.
    LiveEventBus.config().lifecycleObserverAlwaysActive(true).autoClear(true)


    UMConfigure.init(CondomContext.wrap(MyApp.getApp(), "UMSDK"), UMENG_APP_KEY, channelName, UMConfigure.DEVICE_TYPE_PHONE, UMENG_SECRET)
    //统计集成
    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)

    PlatformConfig.setWeixin(WEIXIN_APP_ID, WEIXIN_APP_SECRET)
    PlatformConfig.setQQZone(QQ_APP_ID, QQ_APP_KEY)
    // All three share providers use the one authority packageName + ".fileprovider", for example
    // com.selravel.protecteyes.fileprovider.
    PlatformConfig.setQQFileProvider(AppUtils.getAppPackageName() + ".fileprovider")
    PlatformConfig.setWXFileProvider(AppUtils.getAppPackageName() + ".fileprovider")
    PlatformConfig.setSinaFileProvider(AppUtils.getAppPackageName() + ".fileprovider")


}
