package unnamed

import android.app.Activity
import android.content.BroadcastReceiver
import androidx.activity.OnBackPressedCallback
import com.selravel.protecteyes.MyApp
import com.selravel.protecteyes.ProtectEyesApp
import com.selravel.protecteyes.service.DaemonService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlin.coroutines.Continuation

// The coroutine bodies the Java components launch. The Continuation and Byte arguments keep the
// callers' constructor forms; the work needs neither (nor AppStartupBlock's app, whose context
// comes in as its lifetime).

/** At app start: restores DaemonService when the switch is on. */
class AppStartupBlock(
    app: ProtectEyesApp,
    private val lifetime: ContextHelper,
    completion: Continuation<*>?,
    kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        DaemonService.restoreIfSwitchedOn(lifetime.context)
    }
}

/** After boot: restores DaemonService the same way, and always finishes the pending broadcast. */
class BootBlock(
    private val container: AppContainer,
    private val pending: BroadcastReceiver.PendingResult,
    completion: Continuation<*>?,
    kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            DaemonService.restoreIfSwitchedOn(container.app)
        } finally {
            pending.finish()
        }
    }
}

/** Finishes the rest screen once the rest has ended. */
class CollectStateBlock(
    private val stageProgress: StateFlow<RestProgress>,
    private val activity: Activity,
    completion: Continuation<*>?,
    kind: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        stageProgress.first { it.ended }
        activity.finish()
    }
}

/**
 * Back on the rest screen: consumed while the rest runs. With no rest running the press that finds
 * it so is still consumed and only steps the callback aside; the next press leaves the screen.
 */
class BackPressAction(kind: Byte) : (OnBackPressedCallback) -> Unit {
    override fun invoke(callback: OnBackPressedCallback) {
        val rest = (MyApp.getApp() as ProtectEyesApp).getContainer().restRepository.state.value
        if (!rest.running) callback.isEnabled = false
    }
}
