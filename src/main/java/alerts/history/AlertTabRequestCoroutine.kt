/*
 * Moves the pager to an externally requested tab page, then reports the request as consumed. When
 * no request is pending, it returns without calling the consume callback.
 */
package alerts.history

import alerts.tabs.AlertListTabRequestState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.State

internal suspend fun AlertTabRequestCoroutine(
	alertListTabRequestState: State<AlertListTabRequestState>,
	pagerController: PagerState,
	onConsumeTabRequestReceived: () -> Unit
) {
	val requestState = alertListTabRequestState.value.tabRequestReceived
	val page = requestState?.page ?: return
	// scrollToPage suspends until the move finishes, so the request is consumed only once the page
	// is shown.
	pagerController.scrollToPage(page = page)
	onConsumeTabRequestReceived()
}
