package unnamed

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** What the app's components share: the app-wide coroutine scope and the rest in progress. */
class AppContainer(@JvmField val app: Application) {
    @JvmField
    val appScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @JvmField
    val restRepository = RestRepository(appScope)
}
