/*
 * Turns alert deletion reminders off by clearing the stored preference, then cancelling every
 * unfinished WorkManager job that carries the reminder tag.
 */
package app.alerts

import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.common.ValueHolder
import app.preferences.AppPreferences
import app.usecase.SuspendCall

class AlertDeletionReminderCanceller(
    private val preferences: ValueHolder<AppPreferences>,
    workManager: WorkManagerImpl
) : SuspendCall<Unit, Unit> {

    private val workManager: WorkManager = workManager

    override fun invoke(params: Unit?) {
        preferences.value.setAlertDeletionRemindersEnabled(false)
        // This tag has to match the one EnableAlertDeletionRemindersUseCase adds to each reminder
        // request.
        workManager.cancelAllWorkByTag("TAG_ALERT_DELETION_REMINDER_WORKER")
    }
}
