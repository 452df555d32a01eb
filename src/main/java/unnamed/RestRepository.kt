package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** A rest's progress: the seconds left of its total, its number, and whether it runs or has ended. */
data class RestProgress(val secondsLeft: Int, val totalSeconds: Int, val restIndex: Int, val running: Boolean, val ended: Boolean)

/** Runs one rest at a time and publishes its countdown in [state]. */
class RestRepository(private val scope: CoroutineScope) {
    private val progress = MutableStateFlow(RestProgress(0, 0, 0, running = false, ended = false))

    @JvmField
    val state: StateFlow<RestProgress> = progress.asStateFlow()

    private var countdown: Job? = null

    /** Counts [seconds] down once a second on the main thread; at zero the rest has ended and [onEnd] runs. */
    fun startRest(seconds: Int, restIndex: Int, onEnd: () -> Unit) {
        countdown?.cancel()
        progress.value = RestProgress(seconds, seconds, restIndex, running = true, ended = false)
        countdown = scope.launch(Dispatchers.Main) {
            for (left in seconds - 1 downTo 0) {
                delay(1000)
                progress.value = progress.value.copy(secondsLeft = left)
            }
            progress.value = progress.value.copy(running = false, ended = true)
            onEnd()
        }
    }

    /** Stops a running rest early; it then counts as ended, so the rest screen closes. */
    fun cancel() {
        if (countdown?.isActive != true) return
        countdown?.cancel()
        progress.value = progress.value.copy(running = false, ended = true)
    }
}
