/*
 * Robolectric tests of the settings screen, the data summary, its detail lists and the permission
 * screen. feedUsage() installs a launcher and five labelled apps, then records foreground and
 * background event pairs. That data is shaped so each ranking has a known order: A is used longest
 * today, C is launched most, and E has the most use two days ago. Each test runs with a
 * synchronous TestServer and the noon time zone, and tearDown resets the server. Screens are built
 * with Robolectric; the main looper is idled where they load data, and the detail lists are laid
 * out by hand so their rows exist.
 */
package com.selravel.protecteyes.ui

import android.app.Activity
import android.app.usage.UsageEvents.Event.MOVE_TO_BACKGROUND
import android.app.usage.UsageEvents.Event.MOVE_TO_FOREGROUND
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.ColorDrawable
import android.provider.Settings
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.selravel.protecteyes.R
import com.selravel.protecteyes.TestServer
import com.selravel.protecteyes.useNoonTimeZone
import com.selravel.protecteyes.common.PreferenceHelper
import com.selravel.protecteyes.ui.data.*
import com.selravel.protecteyes.ui.setting.SettingActivity
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before fun setUp() {
        TestServer.syncIo()
        // The noon time zone keeps the events of the last few minutes inside today's local day.
        useNoonTimeZone()
    }
    @After fun tearDown() = TestServer.reset()

    /**
     * Reads the text of a TextView on the given activity.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** A launcher and apps A..E with labels; today A is used longest, C launched most; E only two days ago. */
    private fun feedUsage() {
        val pm = shadowOf(app.packageManager)
        for (p in listOf("launcher", "A", "B", "C", "D", "E")) {
            // Each app is installed with a label of the form App<letter> and an icon, which is how
            // the rows name the apps.
            pm.installPackage(PackageInfo().apply {
                packageName = "test.$p"
                applicationInfo = ApplicationInfo().apply { packageName = "test.$p"; name = "App$p"; nonLocalizedLabel = "App$p" }
            })
            pm.setApplicationIcon("test.$p", ColorDrawable())
        }
        val home = ComponentName("test.launcher", "test.launcher.Home")
        pm.addActivityIfNotPresent(home)
        // The launcher is made the home app, so its 70 seconds are left out of every list.
        pm.addIntentFilterForActivity(home, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_HOME); addCategory(Intent.CATEGORY_DEFAULT)
        })
        val usm = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        // Today, within the last 4 minutes (ms in foreground): launcher 70 s, A 65 s, B 2 x 25 s, C 4 x 3 s, D 2 s
        var t = System.currentTimeMillis() - 4 * 60_000
        // Totals per app: A 65 s, B 2 × 25 = 50 s, C 4 × 3 = 12 s, D 2 s. Launch counts: C 4, B 2,
        // A 1, D 1.
        for ((p, ms) in listOf("launcher" to 70_000L, "A" to 65_000L, "C" to 3_000L, "B" to 25_000L, "C" to 3_000L,
                "B" to 25_000L, "C" to 3_000L, "D" to 2_000L, "C" to 3_000L)) {
            val pkg = "test.$p"
            usm.addEvent(pkg, t, MOVE_TO_FOREGROUND); t += ms
            usm.addEvent(pkg, t, MOVE_TO_BACKGROUND); t += 10
        }
        val twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600_000L
        // E 6 x 50 min two days ago, the launcher between
        for (i in 0 until 6) for ((pkg, at) in listOf("test.E" to 0L, "test.launcher" to 3_100_000L)) {
            // In hour i, E runs from the start of that hour for 50 minutes. The launcher then runs
            // from minute 51:40 for 100 s, ending before the next hour begins. That gives E 6
            // launches and 300 minutes.
            val start = twoDaysAgo + i * 3_600_000L + at
            usm.addEvent(pkg, start, MOVE_TO_FOREGROUND)
            usm.addEvent(pkg, start + if (at == 0L) 3_000_000L else 100_000L, MOVE_TO_BACKGROUND)
        }
    }

    @Test
    fun settingsSavedRefreshMainLabels() {
        val prefs = PreferenceHelper.provider.getPrefs(app)
        // commit() writes at once, so the main screen reads 25 when it is created.
        prefs.edit().putInt("work_time", 25).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TextView>(R.id.tv_work).performClick()
        // The work label opens SettingActivity for a result, and the request is kept so the result
        // can be sent back.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(SettingActivity::class.java.name, request.intent.component!!.className)
        val setting = Robolectric.buildActivity(SettingActivity::class.java, request.intent).setup().get()
        val work = setting.findViewById<EditText>(R.id.et_work)
        val rest = setting.findViewById<EditText>(R.id.et_rest)
        // rest_time is unset, so its field shows the default of 20.
        assertEquals("25" to "20", work.text.toString() to rest.text.toString())
        // An empty or zero field saves nothing and stays on the screen.
        for ((w, r) in listOf("" to "30", "45" to "0")) {
            work.setText(w); rest.setText(r)
            setting.findViewById<TextView>(R.id.btn_save).performClick()
            assertEquals("⚠ " + setting.getString(R.string.str_input_positive), ShadowToast.getTextOfLatestToast())
            assertFalse(setting.isFinishing)
            assertEquals(25, prefs.getInt("work_time", 0))
            assertFalse(prefs.contains("rest_time"))
        }
        work.setText("45"); rest.setText("30")
        setting.findViewById<TextView>(R.id.btn_save).performClick()
        assertTrue(setting.isFinishing)
        // The screen finishes with result code 200, which is passed back to the main screen along
        // with its result intent.
        assertEquals(200, shadowOf(setting).resultCode)
        shadowOf(main).receiveResult(request.intent, shadowOf(setting).resultCode, shadowOf(setting).resultIntent)
        // The main labels are rebuilt from the saved values once the result arrives.
        assertEquals("45" + main.getString(R.string.str_minute), text(main, R.id.tv_work))
        assertEquals("30" + main.getString(R.string.str_seconds), text(main, R.id.tv_rest))
    }

    @Test
    fun dataShowsTopThreeInOrderAndOpensDetails() {
        feedUsage()
        TestServer.use()
        TestServer.session("王建国", "wjg888") // the ranking needs a session
        val data = Robolectric.buildActivity(DataActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        // Reads the name and time of the first three rows in a section.
        fun rows(id: Int) = (0..2).map {
            val row = data.findViewById<ViewGroup>(id).getChildAt(it)
            row.findViewById<TextView>(R.id.tv_today_length_item_appname).text.toString() + " " +
                    row.findViewById<TextView>(R.id.tv_today_length_item_time).text
        }
        val min = data.getString(R.string.str_minute); val s = data.getString(R.string.str_seconds)
        val times = data.getString(R.string.str_times)
        // A's 65 s shows as 1 minute, while B's 50 s and C's 12 s stay in seconds. The launcher is
        // absent, and D is below the top three.
        assertEquals(listOf("AppA 1$min", "AppB 50$s", "AppC 12$s"), rows(R.id.ll_data_today_length))
        // For the week, E's 300 minutes show as 5 hours 00 minutes and lead the list.
        assertEquals(listOf("AppE 5${data.getString(R.string.str_hour)}00$min", "AppA 1$min", "AppB 50$s"), rows(R.id.ll_data_week_length))
        assertEquals(listOf("AppC 4$times", "AppB 2$times", "AppA 1$times"), rows(R.id.ll_data_today_counts))
        // E's six launches two days ago rank above today's counts.
        assertEquals(listOf("AppE 6$times", "AppC 4$times", "AppB 2$times"), rows(R.id.ll_data_week_counts))
        for ((id, screen) in listOf(R.id.ll_data_today_length to DayLengthDetailActivity::class.java,
                R.id.ll_data_week_length to WeekLengthDetailActivity::class.java,
                R.id.ll_data_today_counts to DayCountsDetailActivity::class.java,
                R.id.ll_data_week_counts to WeekCountsDetailActivity::class.java)) {
            // The fourth child, after the three rows, opens that section's detail screen.
            data.findViewById<ViewGroup>(id).getChildAt(3).performClick()
            assertEquals(screen.name, shadowOf(data).nextStartedActivity.component!!.className)
        }
        fun first(a: Activity) = a.findViewById<ViewGroup>(R.id.ll_data_today_sort).getChildAt(0)
            .findViewById<TextView>(R.id.tv_item_usage_sort_number).text.toString()
        // The ranking from the session shows rank 1 in the first row.
        assertEquals("1", first(data))
        // Left before the ranking arrives: the answer no longer reaches the screen.
        val held = TestScheduler()
        // Main-thread Rx work is held in the TestScheduler, so the ranking answer stays pending
        // until triggerActions.
        RxAndroidPlugins.setMainThreadSchedulerHandler { held }
        val left = Robolectric.buildActivity(DataActivity::class.java).setup()
        val shown = first(left.get())
        left.pause().stop().destroy()
        held.triggerActions()
        // After the activity is destroyed, the held answer changes nothing on its views.
        assertEquals(shown, first(left.get()))
    }

    private fun listed(screen: Class<out Activity>): List<String> {
        val a = Robolectric.buildActivity(screen).setup().get()
        ShadowLooper.idleMainLooper()
        val rv = a.findViewById<RecyclerView>(R.id.rv_detail)
        // A RecyclerView creates its rows only during layout, so it is measured and laid out with
        // room for every row.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 5000)
        return (0 until rv.childCount).map {
            val row = rv.getChildAt(it)
            row.findViewById<TextView>(R.id.tv_app_name).text.toString() + " " + row.findViewById<TextView>(R.id.tv_app_length).text
        }
    }

    @Test
    fun detailScreensListEveryAppInOrder() {
        feedUsage()
        val min = app.getString(R.string.str_minute); val s = app.getString(R.string.str_seconds)
        val times = app.getString(R.string.str_times)
        // Every app used today is listed, D included, and E is absent because it was not used
        // today.
        assertEquals(listOf("AppA 1$min", "AppB 50$s", "AppC 12$s", "AppD 2$s"), listed(DayLengthDetailActivity::class.java))
        // The week counts list every app, with E's six launches first.
        assertEquals(listOf("AppE 6$times", "AppC 4$times", "AppB 2$times", "AppA 1$times", "AppD 1$times"),
                listed(WeekCountsDetailActivity::class.java))
    }

    @Test
    fun permissionScreenTellsGrantedFromMissing() {
        ShadowSettings.setCanDrawOverlays(true)
        val controller = Robolectric.buildActivity(PermissionActivity::class.java).setup()
        val a = controller.get()
        val on = a.getString(R.string.str_granted); val off = a.getString(R.string.str_not_granted)
        val float = a.findViewById<TextView>(R.id.tv_perm_float)
        val background = a.findViewById<TextView>(R.id.tv_perm_background)
        // Overlay permission is granted above, so its row reads granted, while the background row
        // reads not granted.
        assertEquals(a.getString(R.string.str_perm_float) + "：" + on, float.text.toString())
        assertEquals(a.getString(R.string.str_perm_background) + "：" + off, background.text.toString())
        // Granted and missing rows use different text colours.
        assertNotEquals(float.currentTextColor, background.currentTextColor)
        a.findViewById<TextView>(R.id.tv_perm_usage).performClick()
        // The usage row's page is started from the app context, while the background row's page is
        // started from the activity.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).nextStartedActivity.action)
        // The background row opens its page; back from it, the row reads granted.
        background.performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).nextStartedActivity.action)
        // Back from its page, the background row reads granted and takes the granted colour, with
        // no setting changed in between.
        controller.pause().resume()
        assertEquals(a.getString(R.string.str_perm_background) + "：" + on, background.text.toString())
        assertEquals(float.currentTextColor, background.currentTextColor)
    }
}
