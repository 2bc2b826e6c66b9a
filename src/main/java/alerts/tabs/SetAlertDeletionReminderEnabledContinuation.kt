package alerts.tabs

import app.alerts.UpdateAlertDeletionRemindersUseCase
import fr.sytabex.alerts.ui.AlertListsPagerViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body launched by [AlertListsPagerViewModel] when the alert deletion reminder is toggled.
 * The result of the use case is ignored.
 */
fun setAlertDeletionReminderEnabledContinuation(
	model: AlertListsPagerViewModel,
	enabled: Boolean
): suspend CoroutineScope.() -> Unit = {
	model.alertPreferences.invoke(UpdateAlertDeletionRemindersUseCase.Params(enabled))
}
