/*
 * Robolectric tests of small features. The privacy hook writes to a log file, the privacy link
 * leads into WebViewActivity, the back button closes PrivacyActivity, and a hint appears when QQ
 * cannot be opened. StatusBarActivity sets a light status bar and caches views, and the
 * share-media switch map is checked too. Each test builds only the activities it needs and checks
 * started intents, toasts, logs or view flags.
 */
package com.selravel.protecteyes

import android.app.Application
import android.content.res.Resources
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.selravel.protecteyes.base.StatusBarActivity
import com.selravel.protecteyes.common.AppUsageUtils
import com.selravel.protecteyes.ui.MainActivity
import com.selravel.protecteyes.ui.PrivacyActivity
import com.selravel.protecteyes.ui.ShareMediaSwitchMap
import com.selravel.protecteyes.ui.WebViewActivity
import com.selravel.protecteyes.white_app.dpToPx
import com.selravel.protecteyes.wxapi.WXEntryActivity
import com.umeng.socialize.bean.SHARE_MEDIA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SmallFeaturesTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * The hook logs its file path under tag MyApplication when the app starts. The test reads that
     * path, checks it is under filesDir, and makes a call that queries intent activities. The
     * call's name must then appear in the file.
     */
    @Test fun privacyHookRecordsProxyCallsToTheFileItReports() {
        val logged = ShadowLog.getLogsForTag("MyApplication").map { it.msg }.first { it.startsWith("filePath=") }
        val file = File(logged.removePrefix("filePath="))
        assertTrue(file.path.startsWith(app.filesDir.path))
        AppUsageUtils.isUsageAccessSettingsAvailable(app)
        assertTrue(file.readText().contains("queryIntentActivities"))
    }

    @Test fun privacySpanOpensItsPageInTheWebView() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The span's click starts an activity whose intent carries a url extra. WebViewActivity
        // built from that intent must load exactly that url.
        MainActivity.PrivacySpan(main).onClick(View(main))
        val intent = shadowOf(main).nextStartedActivity
        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals(intent.getStringExtra("url"), shadowOf(web.findViewById<android.webkit.WebView>(R.id.web_view)).lastLoadedUrl)
        val privacy = Robolectric.buildActivity(PrivacyActivity::class.java).setup().get()
        privacy.findViewById<View>(R.id.iv_return_setting).performClick()
        assertTrue(privacy.isFinishing)
    }

    @Test fun qqGroupButtonWithoutQqShowsAHint() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With checkActivities(true), startActivity throws when nothing resolves the intent, so
        // with no QQ installed the button shows the error toast.
        shadowOf(app).checkActivities(true)
        main.findViewById<TextView>(R.id.btn_permission).performClick()
        assertEquals("✖ " + main.getString(R.string.str_make_sure_qq_installed), ShadowToast.getTextOfLatestToast())
    }

    /**
     * The second setContentView is not followed by clearing, so the cache still returns the first
     * view for that id. Only clearViewCache makes the new view be found.
     */
    @Test fun statusBarActivityLightBarAndViewCache() {
        val activity = Robolectric.buildActivity(StatusBarActivity::class.java).setup().get()
        activity.setContentView(TextView(activity).apply { id = R.id.tv_time })
        assertNotEquals(0, activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        val view = activity.findCachedViewById(R.id.tv_time)
        activity.setContentView(TextView(activity).apply { id = R.id.tv_time })
        assertSame(view, activity.findCachedViewById(R.id.tv_time))
        activity.clearViewCache()
        assertNotEquals(view, activity.findCachedViewById(R.id.tv_time))
        // dpToPx scales by the system display density, so 8 dp is 8 times that density.
        assertEquals(8 * Resources.getSystem().displayMetrics.density, dpToPx(8f))
    }

    @Test fun weChatCallbackEndsAndShareMediaMapsToBranches() {
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java).setup().get().isFinishing)
        // The map is indexed by ordinal; each media's ordinal must give the branch numbers 1, 2
        // and 3 in that order.
        val map = ShareMediaSwitchMap.`$SwitchMap$com$umeng$socialize$bean$SHARE_MEDIA`
        assertEquals(listOf(1, 2, 3), listOf(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.FACEBOOK).map { map[it.ordinal] })
    }
}
