/*
 * Owns a main-dispatcher coroutine scope in which start launches the token-refused watcher from
 * AlertAuthTokenMonitorStartContinuation. The job field keeps that watcher, so each later start
 * cancels it before launching a new one and repeated starts do not stack collectors.
 */
package alert.listeners

import app.alert.PlaybackController
import app.coroutines.CoroutinesDispatcherProvider
import app.user2.LogOutUseCase
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Manages AlertAuthenticationToken
 */
class AlertAuthenticationTokenMonitor internal constructor(
    val alertService: PlaybackController,
    coroutinesDispatcherProvider: CoroutinesDispatcherProvider,
    internal val tokenRepository: LogOutUseCase
) {
    /**
     * CoroutineScope adds its own Job because this context has none; the scope is never cancelled
     * here, only the launched job.
     */
    val scope: CoroutineScope =
        CoroutineScope(
            with(coroutinesDispatcherProvider.mainDispatcher + CoroutineName(AlertAuthenticationTokenMonitor::class.java.simpleName)) {
                this
            }
        )
    var job: Job? = null

    /** Follows the alert service from now on; a second start replaces the first. */
    fun start() {
        job?.cancel()
        job = scope.launch { AlertAuthTokenMonitorStartContinuation(this@AlertAuthenticationTokenMonitor).invokeSuspend() }
    }
}
