/*
 * Schedules a one-off background update of alert deletion reminders through WorkManager, run five
 * minutes after the latest call once a network connection is available.
 */
package app.alerts2

import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.usecase.SuspendCall
import fr.sytabex.alerts.workers.UpdateAlertDeletionRemindersWorker
import java.util.concurrent.TimeUnit

class AlertDeletionRemindersScheduler(workManager: WorkManagerImpl) : SuspendCall<Unit, Unit> {
    private val workManager: WorkManager = workManager

    override fun execute(params: Unit?) {
        val workRequest = OneTimeWorkRequest.Builder(UpdateAlertDeletionRemindersWorker::class.java)
            .keepResultsForAtLeast(5, TimeUnit.MINUTES)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setInitialDelay(5, TimeUnit.MINUTES)
            .build()
        // REPLACE cancels any pending request under this name, so repeated calls within five
        // minutes push the run back instead of queuing several.
        workManager.enqueueUniqueWork("ALERT_DELETION_REMINDERS_UPDATE", ExistingWorkPolicy.REPLACE, listOf(workRequest))
    }
}
