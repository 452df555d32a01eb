/*
 * Robolectric tests of MainActivity. They cover the service switch and its overlay-permission
 * dialog, today's usage total and its rating, the order of permission prompts on each resume, the
 * intro dialog, the rating dialog, and one-time SDK setup. Each test gets a synchronous TestServer
 * in setUp and resets it in tearDown, and it presets two SPUtils flags so the rating request and
 * privacy hold stay out of the way. The helpers open the screen and drain the main looper, read
 * texts from the activity or a material dialog, click a dialog's positive button, and take the
 * next started activity. Usage tests call today() to fix local time at noon and register a
 * launcher, then add foreground and background event pairs with use().
 */
package com.selravel.protecteyes.ui

import android.app.ActivityManager
import android.app.Dialog
import android.app.NotificationManager
import android.app.usage.UsageEvents.Event.MOVE_TO_BACKGROUND
import android.app.usage.UsageEvents.Event.MOVE_TO_FOREGROUND
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.SPUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.selravel.protecteyes.MyApp
import com.selravel.protecteyes.R
import com.selravel.protecteyes.TestServer
import com.selravel.protecteyes.useNoonTimeZone
import com.selravel.protecteyes.common.PreferenceHelper
import com.selravel.protecteyes.service.DaemonService
import com.umeng.commonsdk.UMConfigure
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowUsageStatsManager
import java.util.Calendar
import com.afollestad.materialdialogs.R as Md

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * This getter fetches the preferences from the provider again on every access.
     */
    private val prefs get() = PreferenceHelper.provider.getPrefs(app)
    /**
     * Every access returns the shadow of the app's UsageStatsManager, where events and daily stats
     * are added.
     */
    private val usage get() = shadowOf(app.getSystemService(UsageStatsManager::class.java))

    @Before
    fun setUp() {
        TestServer.syncIo()
        // The 12 h rating request and the privacy hold (SPUtils, kept across tests) are not under test here.
        SPUtils.getInstance().put("SP_IF_HAS_CLICKED", true)
        SPUtils.getInstance().put("privacy20191212", false)
    }

    @After
    fun tearDown() = TestServer.reset()

    /**
     * setup() runs the activity through create, start and resume. Idling afterwards runs work it
     * posted, such as dialogs and data loads.
     */
    private fun open() = Robolectric.buildActivity(MainActivity::class.java).setup().also { ShadowLooper.idleMainLooper() }
    private fun str(id: Int, vararg a: Any) = app.getString(id, *a)
    /**
     * For a Dialog the lookup may return null, so filters can probe any shown dialog. Anything
     * else is cast to MainActivity and the view must exist.
     */
    private fun text(v: Any?, id: Int) = when (v) {
        is Dialog -> v.findViewById<TextView>(id)?.text?.toString()
        else -> (v as MainActivity).findViewById<TextView>(id).text.toString()
    }
    /**
     * Clicks the material dialog's positive button, then runs whatever that click posts.
     */
    private fun positive(d: Dialog) = d.findViewById<View>(Md.id.md_button_positive).performClick().also { ShadowLooper.idleMainLooper() }
    /**
     * Takes the next started activity from the app's queue, or null when none is left.
     */
    private fun started() = shadowOf(app).nextStartedActivity
    /**
     * Adds an activity whose filter carries CATEGORY_DEFAULT along with the given category.
     * Implicit intents for that action and category then resolve to it.
     */
    private fun register(pkg: String, action: String, category: String) {
        val c = ComponentName(pkg, "$pkg.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(c)
        shadowOf(app.packageManager).addIntentFilterForActivity(c, IntentFilter(action).apply { addCategory(category); addCategory(Intent.CATEGORY_DEFAULT) })
    }

    /** Makes now local noon (the screen's day starts at local midnight) and returns 01:00 today. */
    private fun today(): Long {
        useNoonTimeZone()
        val c = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        register(HOME, Intent.ACTION_MAIN, Intent.CATEGORY_HOME)
        // Midnight plus one hour is 01:00. With now at noon, usage that starts there and lasts
        // under 11 hours stays inside today.
        return c.timeInMillis + 3_600_000L
    }
    private fun use(pkg: String, from: Long, ms: Long) {
        // A foreground event at from and a background event ms later count as ms of use for pkg.
        usage.addEvent(pkg, from, MOVE_TO_FOREGROUND)
        usage.addEvent(pkg, from + ms, MOVE_TO_BACKGROUND)
    }

    @Test
    fun switchStartsAndStopsDaemonServiceWithOverlayPermission() {
        // With overlay permission granted, tapping the switch starts the service directly, without
        // a dialog.
        ShadowSettings.setCanDrawOverlays(true)
        val a = open().get()
        val btn = a.findViewById<TextView>(R.id.btn_start)
        assertEquals(str(R.string.str_service_off), btn.text.toString())
        btn.performClick()
        assertEquals(DaemonService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(str(R.string.str_service_on), btn.text.toString())
        assertEquals("✔ " + str(R.string.str_toast_open), ShadowToast.getTextOfLatestToast())

        val am = shadowOf(app.getSystemService(ActivityManager::class.java))
        // Reporting DaemonService as running makes the next tap stop it instead of starting it.
        am.setServices(listOf(ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, DaemonService::class.java) }))
        btn.performClick()
        assertEquals(DaemonService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals(str(R.string.str_service_off), btn.text.toString())

        // Switched on but killed: opening the screen restarts it and offers the background settings.
        am.setServices(emptyList())
        // SWITCH is on while no service is running, which is the killed case the next open must
        // detect.
        prefs.edit().putBoolean(DaemonService.SWITCH, true).apply()
        val b = open().get()
        assertEquals(DaemonService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(str(R.string.str_service_on), text(b, R.id.btn_start))
        // The background-settings offer is matched by its title among all shown dialogs.
        assertTrue(ShadowDialog.getShownDialogs().any { text(it, Md.id.md_text_title) == str(R.string.str_oops) })
    }

    @Test
    fun switchWithoutOverlayPermissionAsksForItAndStartsNothing() {
        val a = open().get()
        // Overlay permission has not been granted in this test, so the tap leads to the permission
        // dialog.
        a.findViewById<View>(R.id.btn_start).performClick()
        val d = ShadowDialog.getLatestDialog()
        assertEquals(str(R.string.str_float_window_permission_intro), text(d, Md.id.md_text_title))
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(str(R.string.str_service_off), text(a, R.id.btn_start))
        positive(d)
        // Accepting the dialog opens the system overlay-permission page, and still no service is
        // started.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started().action)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun todaysUsageLeavesOutTheLauncherAndRatesTheTotalAtItsBounds() {
        // The launcher's 3 hours of use, added below, must not appear in any total.
        val t0 = today()
        val a = open().get()
        use(HOME, t0, 3 * 3_600_000L)
        fun check(pkg: String, ms: Long, shown: String, notice: Int) {
            use(pkg, t0, ms)
            // Posting refreshData makes the screen reload the total. Each check adds one package
            // on top of the earlier ones, so the totals add up.
            LiveEventBus.get("refreshData", String::class.java).post("")
            ShadowLooper.idleMainLooper()
            assertEquals(shown, text(a, R.id.tv_time))
            assertEquals(str(notice), text(a, R.id.tv_time_notice))
        }
        // 7_199_999 ms is 1 h 59 min 59.999 s, shown floored as 1h59m and still rated healthy.
        check("a.b.one", 7_199_999L, "1h59m", R.string.str_healthy)
        // One more millisecond makes exactly 2 h, which is already rated high, so 2 h is the lower
        // bound of high.
        check("a.b.two", 1L, "2h0m", R.string.str_high)
        // 2 h plus 10_799_999 ms is 4 h 59 min 59.999 s, which is still high.
        check("a.b.three", 10_799_999L, "4h59m", R.string.str_high)
        // Exactly 5 h is rated dangerous.
        check("a.b.four", 1L, "5h0m", R.string.str_dangerous)
    }

    @Test
    fun resumeStopsAtTheFirstMissingPermissionThenRefreshesTheSummary() {
        prefs.edit().putBoolean("lsjshdhhrjnfnjfjddww", false).apply() // intro already seen
        val t0 = today()
        use("a.b.one", t0, 3_600_000L)
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Notifications are disabled so that the second check in the chain fails.
        nm.setNotificationsEnabled(false)
        val c = open()
        // Each pause and resume runs the permission chain again, and the chain stops at the first
        // check that fails.
        fun resume() = c.pause().resume().also { ShadowLooper.idleMainLooper() }
        // Asserts the newest dialog's title, accepts it, and asserts the settings action that was
        // started.
        fun grant(title: Int, action: String) {
            val d = ShadowDialog.getLatestDialog()
            assertEquals(str(title), text(d, Md.id.md_text_title))
            positive(d)
            assertEquals(action, started().action)
        }
        grant(R.string.str_float_window_permission_intro, Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        ShadowSettings.setCanDrawOverlays(true)
        resume()
        grant(R.string.str_notification_permission_intro, Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        nm.setNotificationsEnabled(true)
        // The dialog count is kept so the test can show that the usage step adds no dialog when no
        // settings app handles usage access.
        val shown = ShadowDialog.getShownDialogs().size
        resume() // no usage-access screen on this phone: a warning only
        assertEquals("⚠ " + str(R.string.str_usage_permission_fail), ShadowToast.getTextOfLatestToast())
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        // Once a settings activity resolves the usage-access action, that step shows a dialog
        // instead of a toast.
        register("com.android.settings", Settings.ACTION_USAGE_ACCESS_SETTINGS, Intent.CATEGORY_DEFAULT)
        resume()
        grant(R.string.str_usage_permission_intro, Settings.ACTION_USAGE_ACCESS_SETTINGS)
        // A daily stats entry for a.b.one lets the next resume get past the usage-access step to
        // the battery step.
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY,
            ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("a.b.one").setFirstTimeStamp(t0).setLastTimeStamp(t0 + 22 * 3_600_000L).build())
        resume()
        grant(R.string.str_baterry_permision_intro, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        resume() // the maker's background settings, once
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().action)
        // The resume that opens the background page leaves the summary at 0h0m.
        assertEquals("0h0m", text(c.get(), R.id.tv_time))
        resume()
        // The background page opens only once, so this resume starts nothing and only refreshes
        // the summary.
        assertNull(started())
        // One hour of a.b.one from 01:00 gives 1h0m, which is rated healthy.
        assertEquals("1h0m", text(c.get(), R.id.tv_time))
        assertEquals(str(R.string.str_healthy), text(c.get(), R.id.tv_time_notice))
    }

    @Test
    fun introShowsOnOpenUntilItsCancelViewIsTapped() {
        // Intro dialogs are the shown dialogs that contain the cancel view.
        fun intros() = ShadowDialog.getShownDialogs().filter { it.findViewById<View>(R.id.tv_vip_dialog_cancel) != null }
        open()
        assertEquals(1, intros().size)
        intros()[0].cancel() // back or outside: not yet seen
        open()
        // Cancelling the dialog does not mark the intro as seen, so the second open shows it
        // again.
        assertEquals(2, intros().size)
        intros()[1].findViewById<View>(R.id.tv_vip_dialog_cancel).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(intros()[1].isShowing)
        // the permission checks follow at once
        assertEquals(str(R.string.str_float_window_permission_intro), text(ShadowDialog.getLatestDialog(), Md.id.md_text_title))
        open()
        // After the cancel view is tapped, a later open adds no intro.
        assertEquals(2, intros().size)
    }

    @Test
    fun rateDialogOnTheTenthOpenStoresJumpWhenAccepted() {
        // Matches dialogs whose message starts with the same first eight characters as the rate
        // text.
        fun rates() = ShadowDialog.getShownDialogs().filter { text(it, Md.id.md_text_message)?.startsWith(str(R.string.str_rate_content, 0).take(8)) == true }
        // With the stored count at 8, the next open counts as the ninth and shows no rate dialog;
        // the open after it is the tenth.
        prefs.edit().putInt("openTime", 8).apply()
        open()
        assertTrue(rates().isEmpty())
        open()
        assertEquals(listOf(str(R.string.str_rate_content, 10)), rates().map { text(it, Md.id.md_text_message) })
        positive(rates()[0])
        assertTrue(prefs.getBoolean("jump", false))
        // Accepting stores jump and opens the market page for this package.
        assertEquals("market://details?id=" + app.packageName, started().dataString)
        prefs.edit().putInt("openTime", 19).apply()
        open()
        // With jump stored, the twentieth open adds no rate dialog.
        assertEquals(1, rates().size)
    }

    @Test
    fun initSdksRunsOnceWithTheManifestChannel() {
        // Both flags are cleared first, so this test sees the first setup itself.
        MyApp.setInitialized(false)
        UMConfigure.initialized = false
        UMConfigure.channel = null
        open()
        assertTrue(UMConfigure.initialized)
        // The channel comes from the manifest.
        assertEquals("official", UMConfigure.channel)
        UMConfigure.initialized = false
        open()
        // MyApp's initialized flag stays set after the first open, so a second open does not set
        // UMConfigure up again.
        assertFalse(UMConfigure.initialized)
    }

    private companion object {
        /**
         * This package is registered as the home launcher in today(), and its use is left out of
         * the totals.
         */
        const val HOME = "com.example.launcher"
    }
}
