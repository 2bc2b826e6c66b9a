/*
 * Queues one run of LocalAlertEndedWorker that waits for a connected network. Plain enqueue does
 * no deduplication, so each call adds a new request.
 */
package app.alerts

import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.usecase.SuspendCall
import fr.sytabex.alerts.workers.LocalAlertEndedWorker

class LocalAlertEndedScheduler(
    workManager: WorkManagerImpl
) : SuspendCall<Unit, Unit> {

    private val workManager: WorkManager = workManager

    override fun invoke(params: Unit?) {

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val myWorkRequest = OneTimeWorkRequestBuilder<LocalAlertEndedWorker>()
            .setConstraints(constraints)
            .apply {
                // This asks for expedited execution. If the app's expedited quota is exhausted,
                // the job runs as ordinary work instead of being dropped.
                setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            }.build()

        workManager.enqueue(myWorkRequest)
    }
}
