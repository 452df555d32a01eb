/*
 * Robolectric tests of the common helpers against shadowed system services. Usage events and stats
 * added to the shadow UsageStatsManager feed AppUsageUtils. The shadow PackageManager supplies
 * packages, activities and intent filters, and the shadow ActivityManager's running services
 * decide what ServiceHelper starts or stops. The ev and activity helpers build this data. Each
 * test calls a helper and compares the result with numbers worked out from the fed events.
 */
package com.selravel.protecteyes.common

import android.app.ActivityManager
import android.app.Application
import android.app.usage.UsageEvents.Event
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Vibrator
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.selravel.protecteyes.getChannelName
import com.selravel.protecteyes.service.DaemonService
import com.selravel.protecteyes.utils.VibratorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUsageStatsManager.EventBuilder
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder

@RunWith(RobolectricTestRunner::class)
class CommonTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Shadows of the app's UsageStatsManager and PackageManager, shared by the helpers and tests
     * below.
     */
    private val usm = shadowOf(app.getSystemService(UsageStatsManager::class.java))
    private val pm = shadowOf(app.packageManager)

    /**
     * Adds one usage event. The type defaults to a move to the foreground, which the helpers take
     * as a start.
     */
    private fun ev(pkg: String, time: Long, type: Int = Event.MOVE_TO_FOREGROUND) =
        usm.addEvent(EventBuilder.buildEvent().setPackage(pkg).setTimeStamp(time).setEventType(type).build())

    /**
     * Registers an activity that answers the given action and categories, so intent queries
     * resolve to it.
     */
    private fun activity(cn: ComponentName, action: String, vararg categories: String) {
        pm.addActivityIfNotPresent(cn)
        pm.addIntentFilterForActivity(cn, IntentFilter(action).apply { categories.forEach { addCategory(it) } })
    }

    /**
     * Starts are p.a, p.b, p.a, p.a at 1000 to 4000. The back-to-back p.a starts count once,
     * giving p.a 2 and p.b 1, and the background event is no launch. An installed package gets its
     * label; an uninstalled one gets an empty name.
     */
    @Test fun launchCountsSkipRepeatsOfTheSameApp() {
        pm.installPackage(PackageInfo().apply {
            packageName = "p.a"
            applicationInfo = ApplicationInfo().apply { packageName = "p.a"; nonLocalizedLabel = "Alpha" }
        })
        listOf("p.a", "p.b", "p.a", "p.a").forEachIndexed { i, p -> ev(p, 1000L * (i + 1)) }
        ev("p.b", 5000, Event.MOVE_TO_BACKGROUND)
        val counts = AppUsageUtils.getAppLaunchCounts(app, 0, 10_000).associate { it.packageName to (it.count to it.appName) }
        assertEquals(mapOf("p.a" to (2 to "Alpha"), "p.b" to (1 to "")), counts)
    }

    /**
     * p.a runs from 1000 to 4000, which is 3000. Its stop at 5000 finds no open session and adds
     * nothing. p.b's stop without a start is ignored. 7000 to 8000 adds 1000, for 4000 in total.
     * p.c's start never ends, so p.c is left out.
     */
    @Test fun usageTimesCloseEachSessionOnceAndIgnoreUnstartedEnds() {
        ev("p.a", 1000); ev("p.a", 4000, Event.MOVE_TO_BACKGROUND); ev("p.a", 5000, Event.ACTIVITY_STOPPED)
        ev("p.b", 6000, Event.ACTIVITY_STOPPED)
        ev("p.a", 7000); ev("p.a", 8000, Event.ACTIVITY_STOPPED)
        ev("p.c", 9000)
        val times = AppUsageUtils.getAppUsageTimes(app, 0, 10_000).associate { it.packageName to it.usageTime }
        assertEquals(mapOf("p.a" to 4000L), times)
    }

    /**
     * With no events the result is an empty string. p.b's start at now minus 200 s is the latest
     * start, and its later background move does not change the answer.
     */
    @Test fun foregroundIsTheLastStartAndHomeIsTheLauncher() {
        assertEquals("", AppUsageUtils.getRecentForegroundApp(app))
        val now = System.currentTimeMillis()
        ev("p.a", now - 300_000); ev("p.b", now - 200_000); ev("p.b", now - 100_000, Event.MOVE_TO_BACKGROUND)
        assertEquals("p.b", AppUsageUtils.getRecentForegroundApp(app))
        activity(ComponentName("com.home", "com.home.Home"), Intent.ACTION_MAIN, Intent.CATEGORY_HOME, Intent.CATEGORY_DEFAULT)
        assertEquals("com.home", AppUsageUtils.getHomePackageName(app))
    }

    /**
     * Both are false until an activity answers the usage access settings action and a daily record
     * last used ten minutes ago exists.
     */
    @Test fun usageAccessPageAndRecentStats() {
        assertFalse(AppUsageUtils.isUsageAccessSettingsAvailable(app))
        assertFalse(AppUsageUtils.hasRecentUsageStats(app))
        activity(ComponentName("com.android.settings", "com.android.settings.UsageAccess"),
            Settings.ACTION_USAGE_ACCESS_SETTINGS, Intent.CATEGORY_DEFAULT)
        val now = System.currentTimeMillis()
        usm.addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder().setPackageName("p.a")
            .setFirstTimeStamp(now - 1_800_000).setLastTimeStamp(now - 600_000).setLastTimeUsed(now - 600_000).build())
        assertTrue(AppUsageUtils.isUsageAccessSettingsAvailable(app))
        assertTrue(AppUsageUtils.hasRecentUsageStats(app))
    }

    /**
     * The first start goes through because nothing is listed as running, and the first stop does
     * nothing. Once DaemonService is listed, requests under its full class name are skipped. A
     * request under the short name still starts it, so the running check matches the name passed
     * in.
     */
    @Test fun serviceHelperStartsOnlyWhatIsNotRunning() {
        val name = DaemonService::class.java.name
        val component = ComponentName(app, DaemonService::class.java)
        val shadowApp = shadowOf(app)
        ServiceHelper.startServiceIfAllowed(app, name, DaemonService::class.java)
        assertEquals(component, shadowApp.nextStartedService?.component)
        ServiceHelper.stopServiceIfRunning(app, name, DaemonService::class.java)
        assertNull(shadowApp.nextStoppedService)
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setServices(listOf(ActivityManager.RunningServiceInfo().apply { service = component }))
        ServiceHelper.startServiceIfAllowed(app, name, DaemonService::class.java)
        ServiceHelper.startServiceSafely(app, name, Intent(app, DaemonService::class.java))
        assertNull(shadowApp.nextStartedService)
        ServiceHelper.startServiceSafely(app, "DaemonService", Intent(app, DaemonService::class.java))
        assertEquals(component, shadowApp.nextStartedService?.component)
        ServiceHelper.stopServiceIfRunning(app, name, DaemonService::class.java)
        assertEquals(component, shadowApp.nextStoppedService?.component)
    }

    @Test fun vibratorActivityVibratesLenAndFinishes() {
        val intent = Intent(app, VibratorActivity::class.java).putExtra("len", 300L)
        // create() alone is enough, because the vibration and the finish both happen in onCreate.
        val activity = Robolectric.buildActivity(VibratorActivity::class.java, intent).create().get()
        assertEquals(300L, shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds)
        assertTrue(activity.isFinishing)
        // Without "len" there is nothing to vibrate, and the screen still closes.
        assertTrue(Robolectric.buildActivity(VibratorActivity::class.java).create().get().isFinishing)
    }

    /**
     * The manifest's meta-data gives "official". A bundle without the key that is read gives
     * "nothing", and no bundle at all gives null.
     */
    @Test fun channelNameFromMetaData() {
        assertEquals("official", getChannelName(app))
        val info = pm.getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        // Changing the mutable package info's meta-data changes what getChannelName reads on its
        // next call.
        info.metaData = Bundle().apply { putString("OTHER", "x") }
        assertEquals("nothing", getChannelName(app))
        info.metaData = null
        assertNull(getChannelName(app))
    }
}
