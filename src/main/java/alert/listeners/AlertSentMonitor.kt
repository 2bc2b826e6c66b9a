/*
 * Holds the dependencies and main-dispatcher scope that AlertSentMonitorCoroutine reads while
 * collecting the alert service's volume flow. start launches that collection and keeps its Job,
 * cancelling any earlier one so two collectors never overlap. The scope is named after the class.
 */
package alert.listeners

import android.os.Vibrator
import app.alert.PlaybackController
import app.alerts2.AlertDeletionRemindersScheduler
import app.coroutines.CoroutinesDispatcherProvider
import app.navigation.ScreensNavigator
import app.ui.ApplicationContextHolder
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Monitors sent alerts
 */
class AlertSentMonitor(
    val alertService: PlaybackController,
    coroutinesDispatcherProvider: CoroutinesDispatcherProvider,
    val screensNavigator: ScreensNavigator,
    val alertPreferences: AlertDeletionRemindersScheduler,
    val contextHolder: ApplicationContextHolder,
    val vibrator: Vibrator?
) {
    val scope: CoroutineScope =
        CoroutineScope(
            with(coroutinesDispatcherProvider.mainDispatcher + CoroutineName(AlertSentMonitor::class.java.simpleName)) {
                this
            }
        )

    /**
     * Null until the first start and never cleared afterwards.
     */
    var job: Job? = null

    /** Follows the alert service from now on; a second start replaces the first. */
    fun start() {
        job?.cancel()
        job = scope.launch { AlertSentMonitorCoroutine(this@AlertSentMonitor).invokeSuspend() }
    }
}
