/*
 * Click callback that puts the clicked summary straight into a Compose state, with no check and no
 * coroutine.
 */
package alerts.history

import androidx.compose.runtime.MutableState
import app.resources.bookmarks.AlertItemSummary

internal class AlertSummaryUpdater(private val summaryState: MutableState<AlertItemSummary?>) :
	(AlertItemSummary) -> Unit {

	override fun invoke(alertItemSummary: AlertItemSummary) {
		summaryState.value = alertItemSummary
	}
}
