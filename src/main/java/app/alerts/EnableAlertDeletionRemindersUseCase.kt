/*
 * Turns alert deletion reminders on and schedules one delayed background job for each alert that
 * is not ongoing. It stores the enabled preference first, then initializes the alert service. On
 * success it takes the current alert snapshot and enqueues one unique WorkManager request for each
 * alert, carrying the alert id. Each request has the shared tag, so AlertDeletionReminderCanceller
 * can cancel them all together.
 */
package app.alerts

import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.workDataOf
import app.alert.AuthContract
import app.alert.PlaybackController
import app.common.ValueHolder
import app.preferences.AppPreferences
import app.usecase.SuspendParamCall
import fr.sytabex.alerts.workers.CreateAlertDeletionReminderWorker
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.Result

class EnableAlertDeletionRemindersUseCase(
    private val initializeAlertServiceUseCase: AuthContract,
    private val alertService: PlaybackController,
    private val preferences: ValueHolder<AppPreferences>,
    workManager: WorkManagerImpl
) : SuspendParamCall<Unit, Unit> {

    private val workManager: WorkManager = workManager

    override suspend fun invoke(params: Unit?): Result<Unit> {
        return enableReminders()
    }

    suspend fun enableReminders(): Result<Unit> {

        // The preference is saved before initialization, so it stays enabled even if
        // initialization fails.
        preferences.value.setAlertDeletionRemindersEnabled(true)

        return initializeAlertServiceUseCase().map {

            val alerts = alertService.getCurrentAlertsFlow()
                .value
                .filter { !it.isOngoing }

            for (alert in alerts) {

                // Reminder fires 14 days after the alert's end date
                val delayInMillis = 14L * 24 * 60 * 60 * 1000 - (Date().time - alert.date.time)
                // For example, an alert dated 3 days ago gets 14 − 3 = 11 days of delay. An alert
                // dated 14 or more days ago gives zero or less and is skipped.
                if (delayInMillis <= 0L) {
                    continue
                }

                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

                val oneTimeWorkRequestBuilder = OneTimeWorkRequestBuilder<CreateAlertDeletionReminderWorker>()
                    .keepResultsForAtLeast(15, TimeUnit.MINUTES)
                    .setConstraints(constraints)
                    .setInitialDelay(
                        delayInMillis,
                        TimeUnit.MILLISECONDS
                    )
                    .addTag("TAG_ALERT_DELETION_REMINDER_WORKER")

                // Setup worker input data
                val data = workDataOf("alertId" to alert.alertId)

                oneTimeWorkRequestBuilder.setInputData(data)

                val myWorkRequest = oneTimeWorkRequestBuilder.build()

                // The unique name is per alert and uses KEEP. Calling this again therefore leaves
                // an already pending reminder and its original delay in place instead of adding a
                // duplicate.
                workManager.enqueueUniqueWork(
                    "ALERT_DELETION_REMINDER_${alert.alertId}",
                    ExistingWorkPolicy.KEEP,
                    myWorkRequest
                )
            }
        }
    }
}
