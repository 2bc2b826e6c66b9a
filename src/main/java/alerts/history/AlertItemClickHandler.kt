/*
 * Wraps the export-permission check as a click callback. Each call launches
 * AccountConfirmCoroutine in the given scope, so the click returns at once and the outcome arrives
 * later through the three shared states.
 */
package alerts.history

import androidx.compose.runtime.MutableState
import app.resources.bookmarks.AlertItemSummary
import fr.sytabex.alerts.ui.AlertsHistoryViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AlertItemClickHandler(private val scope: CoroutineScope,
	private val model: AlertsHistoryViewModel,
	private val summaryState: MutableState<AlertItemSummary?>,
	private val errorState: MutableState<Throwable?>,
	private val confirmErrorState: MutableState<Throwable?>) : (AlertItemSummary) -> Unit
{
	override fun invoke(alertItemSummary: AlertItemSummary) {
		scope.launch {
			AccountConfirmCoroutine(model,
				summaryState,
				errorState,
				confirmErrorState,
				alertItemSummary)
		}
	}
}
