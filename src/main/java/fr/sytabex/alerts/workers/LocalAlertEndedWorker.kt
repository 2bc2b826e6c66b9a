/*
 * Background job run when a local alert ends: it hides the alert notification through the
 * listener's onHide, then reports success, so WorkManager does not reschedule it.
 */
package fr.sytabex.alerts.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.notification.MessageEventListener

class LocalAlertEndedWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val notificationService: MessageEventListener,
) : Worker(appContext, workerParams) {

    override fun doWork(): Result {
        notificationService.onHide()
        return Result.success()
    }
}
