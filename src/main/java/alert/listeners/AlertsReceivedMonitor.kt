package alert.listeners

import app.alert.PlaybackController
import app.coroutines.CoroutinesDispatcherProvider
import app.notification.MessageEventListener
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Monitors received alerts and passes them to the notification service
 */
class AlertsReceivedMonitor(
    val alertService: PlaybackController,
    coroutinesDispatcherProvider: CoroutinesDispatcherProvider,
    val notificationService: MessageEventListener
) {

    /**
     * Runs on the main dispatcher, named after this class. CoroutineScope adds its own Job because
     * the context has none.
     */
    val scope: CoroutineScope =
        CoroutineScope(
            with(coroutinesDispatcherProvider.mainDispatcher + CoroutineName(AlertsReceivedMonitor::class.java.simpleName)) {
                this
            }
        )
    var job: Job? = null

    /** Follows the alert service from now on; a second start replaces the first. */
    fun start() {
        job?.cancel()
        job = scope.launch { AlertsReceivedMonitorCoroutine(this@AlertsReceivedMonitor).invokeSuspend() }
    }
}
