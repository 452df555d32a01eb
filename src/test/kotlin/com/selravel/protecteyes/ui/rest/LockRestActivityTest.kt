/*
 * Runs one rest from start to end under Robolectric: DaemonService is started with the wake-up
 * alarm action, and the rest activity is built from the intent that the service recorded as
 * started. The main looper's clock is then advanced to drive the countdown. Screen text is read
 * from the Compose semantics tree reached through the window's views, so each check compares the
 * displayed strings in tree order.
 */
package com.selravel.protecteyes.ui.rest

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.selravel.protecteyes.service.DaemonService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import unnamed.RestSkin
import java.util.concurrent.TimeUnit

/** The rest screen that DaemonService opens. */
@RunWith(RobolectricTestRunner::class)
class LockRestActivityTest {
    /**
     * Depth-first search of the view hierarchy for the first view that is a Compose root; null
     * when the tree holds none.
     */
    private fun root(v: View): ViewRootForTest? {
        if (v is ViewRootForTest) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) root(v.getChildAt(i))?.let { return it }
        return null
    }

    private fun texts(activity: LockRestActivity): List<String> {
        val out = mutableListOf<String>()
        fun collect(node: SemanticsNode) {
            // Pre-order walk of the unmerged tree, so a parent's texts come before its children's,
            // and a node with several Text values adds each one.
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out.add(it.text) }
            node.children.forEach { collect(it) }
        }
        // The !! fails the test at once if the window holds no Compose root.
        collect(root(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    @Test
    fun restScreen() {
        val app = RuntimeEnvironment.getApplication()
        // a rest begins as the alarm starts it: rest_time unset, so 20 seconds
        Robolectric.buildService(DaemonService::class.java,
                Intent(app, DaemonService::class.java).setAction(DaemonService.ACTION_WAKE_UP_ALARM)).create().startCommand(0, 1)
        // The intent the service launched, with extras added before the activity reads it.
        val intent = shadowOf(app).nextStartedActivity.putExtra("skin", "ocean").putExtra("trial", true)
        val controller = Robolectric.buildActivity(LockRestActivity::class.java, intent).setup()
        val activity = controller.get()
        ShadowLooper.idleMainLooper()
        // Although the intent asks for "ocean", the test expects the skin to stay DEFAULT.
        assertEquals(RestSkin.DEFAULT, activity.skinState.value)
        // The prompt, the seconds left, the rest number and the trial label, in tree order.
        assertEquals(listOf("休息一下，看看远方", "20", "第1次休息", "试用"), texts(activity))
        assertTrue(LockRestActivity.foregroundState.value)

        ShadowLooper.idleMainLooper(5500, TimeUnit.MILLISECONDS) // 5 ticks, then a frame to recompose
        assertEquals("15", texts(activity)[1])
        // Back during a rest must not close the screen.
        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertFalse(activity.isFinishing)

        // At 19.5 s after setup the 20 s rest is still running; one more second passes its end,
        // and the activity finishes.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS)
        assertFalse(activity.isFinishing)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(activity.isFinishing)
        // Pausing clears the shared foreground flag, which was true while the activity was
        // resumed.
        controller.pause()
        assertFalse(LockRestActivity.foregroundState.value)
    }
}
