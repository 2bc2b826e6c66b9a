package alert.listeners

import app.alert.PlaybackController
import app.coroutines.CoroutinesDispatcherProvider
import app.user2.LogOutUseCase
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Manages AlertAuthenticationToken
 */
class AlertAuthenticationTokenMonitor(
    val alertService: PlaybackController,
    coroutinesDispatcherProvider: CoroutinesDispatcherProvider,
    val tokenRepository: LogOutUseCase
) {
    /**
     * The with block only returns the combined context. CoroutineScope adds its own Job because
     * none is given. The name marks this class's coroutines.
     */
    val scope: CoroutineScope =
        CoroutineScope(
            with(coroutinesDispatcherProvider.mainDispatcher + CoroutineName(AlertAuthenticationTokenMonitor::class.java.simpleName)) {
                this
            }
        )
    var job: Job? = null
}
