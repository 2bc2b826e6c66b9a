/*
 * Decides what tapping an alert's download button leads to. It asks the view model whether data
 * export is allowed, then sets exactly one of three Compose states: the failure, an
 * account-not-confirmed error, or the tapped summary.
 */
package alerts.history

import androidx.compose.runtime.MutableState
import app.resources.bookmarks.AlertItemSummary
import fr.sytabex.alerts.ui.AlertsHistoryViewModel
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors

internal suspend fun AccountConfirmCoroutine(
	model: AlertsHistoryViewModel,
	summaryState: MutableState<AlertItemSummary?>,
	errorState: MutableState<Throwable?>,
	confirmErrorState: MutableState<Throwable?>,
	alertItemSummary: AlertItemSummary
)
{
	val result = model.isAlertDataExportAllowed()
	val confirmed = result.getOrNull()
	val error = result.exceptionOrNull()
	// Failure -> error, not allowed -> account not confirmed, allowed -> open the summary
	when {
		// A failed result also has a null value, so the error must be checked first; otherwise a
		// failure would wrongly show as an unconfirmed account.
		error != null -> errorState.value = error
		// A null value lands here too, so only an explicit true opens the summary.
		confirmed != true -> confirmErrorState.value = AppEllesDomainErrors.AccountNotConfirmed()
		else -> summaryState.value = alertItemSummary
	}
}
