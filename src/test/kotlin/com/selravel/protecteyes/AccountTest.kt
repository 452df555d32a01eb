/*
 * Robolectric tests that drive the login, main, data and VIP screens against TestServer. Before
 * each test the app is pointed at the loopback server and io() work runs inline. Each test then
 * clicks views, runs the main looper with idle(), and checks the latest toast, the stored
 * preferences and the activity that was started. Fresh unique names log in as first-time accounts,
 * while seeded users get their sessions written directly by TestServer.session. tearDown resets
 * the RxJava plugins so the inline io scheduler does not carry into other tests.
 */
package com.selravel.protecteyes

import android.app.Application
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.os.PowerManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.getInputField
import com.selravel.protecteyes.common.AppHelper
import com.selravel.protecteyes.common.PreferenceHelper
import com.selravel.protecteyes.ui.LoginActivity
import com.selravel.protecteyes.ui.MainActivity
import com.selravel.protecteyes.ui.data.DataActivity
import com.selravel.protecteyes.ui.vip.VIPActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder

/** Login, VIP state refresh, invite code, data gate and VIP page against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * These are the app's own preferences, the same store that LoginActivity and
     * TestServer.session write to.
     */
    private val prefs = PreferenceHelper.provider.getPrefs(app)
    /**
     * The text expected in the toast after the server refuses a stale token.
     */
    private val expired = "登录已失效，请重新登录"

    /**
     * Both run before every test, so every request in a test reaches the loopback server and only
     * the main-thread half still waits for idle().
     */
    @Before fun setUp() { TestServer.use(); TestServer.syncIo() }
    @After fun tearDown() = TestServer.reset()

    /**
     * nanoTime makes each name unknown to the server, so logging in with it counts as a first
     * login.
     */
    private fun newName() = "u" + System.nanoTime()
    private fun idle() = ShadowLooper.idleMainLooper()
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Adds one daily record spanning from 0 far into the future, so any usage query finds stats.
     */
    private fun withUsageStats() = shadowOf(app.getSystemService(UsageStatsManager::class.java)).addUsageStats(
        UsageStatsManager.INTERVAL_DAILY,
        UsageStatsBuilder.newBuilder().setPackageName("a.b").setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2).build())

    /**
     * Builds MainActivity with the given first extra (1 is what LoginActivity sends after a first
     * login) and idles so startup requests and dialogs have finished.
     */
    private fun main(first: Int = 0): MainActivity {
        prefs.edit().putBoolean("lsjshdhhrjnfnjfjddww", false).commit() // intro seen
        val act = Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra("first", first)).setup().get()
        idle()
        return act
    }

    /**
     * The next activity the given one started, or null. Each call takes one entry off
     * Robolectric's started-activity queue.
     */
    private fun started(act: android.app.Activity) = shadowOf(act).nextStartedActivity?.component?.className

    /**
     * An empty password is refused locally. A wrong password for a seeded user gets the server's
     * refusal. A new name is stored with a six-character code and opens MainActivity with first=1.
     */
    @Test fun loginStoresSessionOnlyOnSuccess() {
        val act = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        fun login(u: String, p: String) {
            act.findViewById<EditText>(R.id.et_username).setText(u)
            act.findViewById<EditText>(R.id.et_password).setText(p)
            act.findViewById<View>(R.id.btn_login).performClick()
            idle()
        }
        login(newName(), "")
        assertEquals("⚠ " + app.getString(R.string.str_input_account), toast())
        login("张小明", "wrong")
        assertEquals("✖ 密码错误", toast())
        // After both refusals no session key is written and the screen stays open.
        assertFalse(prefs.contains("token") || prefs.contains("userId") || act.isFinishing)

        val name = newName()
        login(name, "pw")
        assertEquals(name, prefs.getString("username", null))
        assertEquals(6, prefs.getString("code", "")!!.length)
        assertTrue(prefs.getInt("userId", -1) > 6 && AppHelper.helper.isLoggedIn(app) && act.isFinishing)
        val next = shadowOf(act).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("first", 0))

        // a known user's login is not a first one: no invite dialog
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        again.findViewById<EditText>(R.id.et_username).setText("张小明")
        again.findViewById<EditText>(R.id.et_password).setText("123456")
        again.findViewById<View>(R.id.btn_login).performClick()
        idle()
        // A seeded user gets its own code stored, and the screen finishes without starting
        // anything, unlike a first login.
        assertEquals("ZXM8K2", prefs.getString("code", null))
        assertTrue(again.isFinishing)
        assertNull(started(again))
    }

    @Test fun vipRefreshStoresStateAndNon200LogsOut() {
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        withUsageStats()
        prefs.edit().putBoolean("kdhjbntjfudkdmfnhgiu", true).commit()
        TestServer.session("李晓燕", "lxy2024")
        val ok = main()
        assertEquals(2, AppHelper.helper.getVipType(app))
        assertTrue(ok.findViewById<TextView>(R.id.btn_pro).text.startsWith("VIP剩余"))
        assertFalse(ok.isFinishing)

        prefs.edit().putString("token", "stale").commit()
        val act = main()
        // Logout writes empty strings rather than removing keys, so getString(k, null) returns ""
        // and not null.
        assertEquals(-1, prefs.getInt("userId", 0))
        for (k in listOf("token", "username", "code", "avatar", "gender")) assertEquals("", prefs.getString(k, null))
        assertFalse(AppHelper.helper.isLoggedIn(app))
        assertEquals(LoginActivity::class.java.name, started(act))
        assertTrue(act.isFinishing)
        assertEquals("ℹ $expired", toast())
    }

    /**
     * first=1 makes MainActivity show an input dialog, which the test picks out as the shown
     * MaterialDialog that has an input layout.
     */
    @Test fun inviteDialogSendsCodeAndShowsRefusal() {
        TestServer.session(newName(), "pw")
        val act = main(first = 1)
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>()
            .first { it.findViewById<View>(com.afollestad.materialdialogs.input.R.id.md_input_layout) != null }
        dialog.getInputField().setText("LXY4P7")
        dialog.findViewById<View>(com.afollestad.materialdialogs.R.id.md_button_positive).performClick()
        idle()
        assertEquals("✔ 邀请码使用成功", toast())
        assertEquals("开通VIP", act.findViewById<TextView>(R.id.btn_pro).text.toString())
        assertTrue(prefs.contains("lsjjherewrwerewrewrkjfjddww"))

        // Called directly, without the dialog, to send a second code; the server refuses it
        // because this user has already used one.
        act.submitInviteCode("ZXM8K2")
        idle()
        assertEquals("✖ 您已经使用过邀请码", toast())
    }

    /**
     * Each tv_detail click records the activity it started. The day's opens are counted across VIP
     * type changes.
     */
    @Test fun dataGateLimitsDailyOpensByVipType() {
        withUsageStats()
        val act = main()
        val d = DataActivity::class.java.name
        val v = VIPActivity::class.java.name
        fun open(n: Int) = List(n) { act.findViewById<View>(R.id.tv_detail).performClick(); started(act) }
        fun vip(type: Int) = prefs.edit().putInt("lsjjherewrwerewrewrkjfjddww", type).commit()

        assertEquals(listOf(LoginActivity::class.java.name), open(1))
        // A userId and a token are enough for the gate to treat the user as logged in.
        prefs.edit().putInt("userId", 3).putString("token", "t").commit()
        assertEquals(listOf(d, v), open(2))
        assertEquals("ℹ " + app.getString(R.string.str_open_1_time), toast())
        vip(2)
        // One open is already used today, so type 2's three leave two more before VIPActivity: 1 +
        // 2 = 3.
        assertEquals(listOf(d, d, v), open(3))
        assertEquals("ℹ " + app.getString(R.string.str_open_3_time), toast())
        vip(1)
        assertEquals(listOf(d, d), open(2))
    }

    /**
     * A seeded user's VIP page fills the plan texts from the server. With a stale token the
     * refusal shows as an error toast and the plan titles stay empty.
     */
    @Test fun vipPageShowsPlansOrServerRefusal() {
        TestServer.session("王建国", "wjg888")
        val act = Robolectric.buildActivity(VIPActivity::class.java).setup().get()
        idle()
        val text = listOf(R.id.tv_vip_time_left, R.id.tv_title_month, R.id.tv_price_month, R.id.tv_notice_month,
            R.id.tv_title_forever, R.id.tv_price_forever, R.id.tv_notice_forever)
            .joinToString("|") { act.findViewById<TextView>(it).text }
        // The seven texts are joined with |, so one comparison checks every text and their order.
        assertEquals("会员状态：开通VIP|月度会员|¥9  原价¥15|每月自动续费，可随时取消|永久会员|¥68  原价¥128|一次购买，终身有效", text)

        prefs.edit().putString("token", "stale").commit()
        val refused = Robolectric.buildActivity(VIPActivity::class.java).setup().get()
        idle()
        assertEquals("✖ $expired", toast())
        assertEquals("", refused.findViewById<TextView>(R.id.tv_title_month).text.toString())
    }
}
