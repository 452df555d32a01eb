/*
 * Drives the eye-care cycle under Robolectric: starting DaemonService schedules an alarm, firing
 * that alarm starts the service again, the service opens the rest screen, and the end of the rest
 * schedules the next alarm. The service and receivers share two things: the app's preferences
 * (SWITCH, work_time, rest_time) and the rest repository state that the countdown updates. Steps
 * must run in the order written, because each assertion takes the next started service, started
 * activity or scheduled alarm from Robolectric's queues. The boot tests send broadcasts and wait
 * for any async work in BootReceiver before reading the started services.
 */
package com.selravel.protecteyes.service

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Intent
import com.selravel.protecteyes.MyApp
import com.selravel.protecteyes.ProtectEyesApp
import com.selravel.protecteyes.common.PreferenceHelper
import com.selravel.protecteyes.ui.rest.LockRestActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowBroadcastPendingResult
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** App start, the DaemonService rest cycle and the restart after boot. */
@RunWith(RobolectricTestRunner::class)
class EyeCareCycleTest {
    /**
     * Cast to ProtectEyesApp so the tests can reach getContainer() and the rest repository inside
     * it.
     */
    private val app = RuntimeEnvironment.getApplication() as ProtectEyesApp
    /**
     * These are the same preferences the service reads for rest_time and work_time and writes
     * SWITCH to, so values put here steer the service under test.
     */
    private val prefs = PreferenceHelper.provider.getPrefs(app)
    /**
     * The shadow alarm manager holds every alarm the service schedules, so the tests can peek at
     * them or take them.
     */
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val daemon = ComponentName(app, DaemonService::class.java)

    /**
     * Advances the main looper clock by the given seconds and runs each delayed task that falls
     * due, which is how the rest countdown ticks forward here.
     */
    private fun idle(seconds: Long) = ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)

    /** The pending alarm, due [minutes] after a moment between [since] and now (the wall clock runs on). */
    private fun alarmAfter(minutes: Long, since: Long): ShadowAlarmManager.ScheduledAlarm {
        // A peek leaves the alarm in the queue, and the !! fails the test when no alarm is
        // pending.
        val alarm = alarms.peekNextScheduledAlarm()!!
        // The alarm was set at some moment between since and now. So triggerAtTime minus the delay
        // must lie in that range: with since = 1000 and 20 minutes, the trigger must fall between
        // 1_201_000 and now + 1_200_000.
        assertTrue(alarm.triggerAtTime - minutes * 60_000L in since..System.currentTimeMillis())
        return alarm
    }

    @Test
    fun restCycle() {
        // A 3-second rest lets the whole countdown finish after three idle seconds.
        prefs.edit().putInt("rest_time", 3).apply()
        val t0 = System.currentTimeMillis()
        // Flags 0 and startId 1. This first start command only switches the service on; it opens
        // no rest.
        val service = Robolectric.buildService(DaemonService::class.java).create().startCommand(0, 1)
        // The service has called startForeground, which posted a notification.
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        assertTrue(prefs.getBoolean(DaemonService.SWITCH, false))
        // work_time unset: the alarm comes after the default 20 minutes, to the alarm receiver
        val first = alarmAfter(20, t0)
        assertEquals(RestWakeUpAlarmReceiver::class.java.name,
                shadowOf(first.operation!!).savedIntent.component!!.className)
        // nextScheduledAlarm takes the alarm out of the queue, so the null peek after it proves
        // only one alarm was set.
        assertSame(first, alarms.nextScheduledAlarm)
        assertNull(alarms.peekNextScheduledAlarm())

        // Clearing the queue makes nextStartedService return the start caused by the alarm and not
        // the earlier restore.
        shadowOf(app).clearStartedServices() // the app's startup block restored the switched-on service
        // Sending the PendingIntent delivers it to the alarm receiver, and the idle lets the
        // receiver start DaemonService.
        first.operation!!.send()
        ShadowLooper.idleMainLooper()
        val wakeUp = shadowOf(app).nextStartedService
        assertEquals(daemon, wakeUp.component)
        // Handing the receiver's intent back to the service as start command 2 is what makes it
        // open a rest.
        service.withIntent(wakeUp).startCommand(0, 2)
        val rest = shadowOf(app).nextStartedActivity
        assertEquals(LockRestActivity::class.java.name, rest.component!!.className)
        // This is the first rest since the service was created, so the index is 1.
        assertEquals(1, rest.getIntExtra("rest_index", 0))
        // The activity is started from a service context, which needs NEW_TASK.
        assertTrue(rest.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // The repository's state is shared with the service, so the countdown shows here without
        // any screen open.
        val state = app.getContainer().restRepository.state
        assertEquals(3, state.value.secondsLeft)
        // work_time changes while the rest is running. The 7-minute alarm that follows shows the
        // value is read when the rest ends, not when it starts.
        prefs.edit().putInt("work_time", 7).apply()
        idle(2)
        // Two looper seconds take the count from 3 to 1.
        assertEquals(1, state.value.secondsLeft)
        assertTrue(state.value.running)
        // No alarm is pending while a rest is running.
        assertNull(alarms.peekNextScheduledAlarm())
        // t1 is taken before the last tick, so it is a lower bound for the moment the alarm is
        // set.
        val t1 = System.currentTimeMillis()
        idle(1)
        assertTrue(state.value.ended && !state.value.running)
        alarmAfter(7, t1) // the next alarm: work_time minutes after the end of the rest

        // Destroying the service cancels the pending alarm and switches SWITCH off.
        service.destroy()
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertFalse(prefs.getBoolean(DaemonService.SWITCH, true))

        // stopped during a rest: the rest ends at once and sets no alarm; rests count per service
        val again = Robolectric.buildService(DaemonService::class.java, wakeUp).create().startCommand(0, 1)
        assertEquals(1, shadowOf(app).nextStartedActivity.getIntExtra("rest_index", 0))
        again.withIntent(wakeUp).startCommand(0, 2)
        assertEquals(2, shadowOf(app).nextStartedActivity.getIntExtra("rest_index", 0))
        assertTrue(state.value.running)
        again.destroy()
        assertTrue(state.value.ended && !state.value.running)
        // Ten seconds covers far more than the 3-second countdown, so any alarm set late would
        // show up here.
        idle(10)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    private fun boot(intent: Intent): Boolean {
        // Running the startup block first keeps its own restore of the service from counting as a
        // start caused by the boot broadcast.
        ShadowLooper.idleMainLooper() // the app's startup block first
        shadowOf(app).clearStartedServices()
        app.sendBroadcast(intent)
        ShadowLooper.idleMainLooper()
        // The BootReceiver instance is looked up among the app's registered receivers so its
        // pending result can be inspected.
        val receiver = shadowOf(app).registeredReceivers.first { it.broadcastReceiver is BootReceiver }.broadcastReceiver
        val pending: BroadcastReceiver.PendingResult? = shadowOf(receiver).originalPendingResult
        // If the receiver called goAsync, the test waits up to 5 seconds for that result to
        // finish. Any service start made by the async work is then in the queue.
        if (shadowOf(receiver).wentAsync()) {
            Shadow.extract<ShadowBroadcastPendingResult>(pending).future.get(5, TimeUnit.SECONDS)
        }
        // Returns true only when the next started service is DaemonService; it returns false when
        // nothing was started.
        return shadowOf(app).nextStartedService?.component == daemon
    }

    @Test
    fun bootRestoresTheServiceWhenSwitchedOn() {
        assertFalse(boot(Intent(Intent.ACTION_BOOT_COMPLETED)))
        prefs.edit().putBoolean(DaemonService.SWITCH, true).apply()
        assertTrue(boot(Intent(Intent.ACTION_BOOT_COMPLETED)))
        // With the switch still on, a package-replaced broadcast sent straight to BootReceiver
        // starts no service.
        assertFalse(boot(Intent(app, BootReceiver::class.java).setAction(Intent.ACTION_MY_PACKAGE_REPLACED)))
    }

    @Test
    fun appStart() {
        // MyApp.getApp() returns the very application instance Robolectric created.
        assertSame(app, MyApp.getApp())
        assertNotNull(app.getContainer().appScope)
        // the startup block runs on the app scope (main looper) and restores the switched-on service
        prefs.edit().putBoolean(DaemonService.SWITCH, true).apply()
        // SWITCH is set before the looper runs, so the pending startup block sees it on and starts
        // the service.
        ShadowLooper.idleMainLooper()
        assertEquals(daemon, shadowOf(app).nextStartedService?.component)
    }
}
