package com.selravel.protecteyes

import androidx.test.core.app.ApplicationProvider
import com.selravel.protecteyes.common.PreferenceHelper
import com.selravel.protecteyes.net.ApiService
import com.selravel.protecteyes.net.HttpMethods
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import server.ApiStubServer
import java.util.TimeZone

/**
 * The server stand-in, started once on a free loopback port, with the app pointed at it. Its seed
 * is the shipped one except that some users have paid (vipState 1 and 2), which only tests set.
 */
object TestServer {
    val server: ApiStubServer by lazy { ApiStubServer.start(0, "src/test/resources/vip-seed.json") }

    fun use() {
        System.setProperty(HttpMethods.BASE_URL_PROPERTY, "http://127.0.0.1:${server.port()}/")
    }

    /** A server session stored under the keys LoginActivity writes. */
    fun session(user: String, pw: String) {
        val d = HttpMethods.getInstance().retrofit.create(ApiService::class.java).login(user, pw, "b").blockingFirst().data
        PreferenceHelper.provider.getPrefs(ApplicationProvider.getApplicationContext())
            .edit().putInt("userId", d.userId).putString("token", d.token).putString("code", d.code).commit()
    }

    /** Runs the app's io() work on the calling thread; the main-thread part still waits for the looper. */
    fun syncIo() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    fun reset() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }
}

/**
 * Sets the default time zone so that now is local noon, give or take an hour: usage fed "just
 * now" or "two days ago" then never straddles the midnight that the app's day and week ranges
 * start from, whenever the tests run.
 */
fun useNoonTimeZone() {
    val utcHour = (System.currentTimeMillis() / 3_600_000 % 24).toInt()
    TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)))
}
