/*
 * Scrolls a pager to its first page, as a no-argument callback.
 */
package alerts.history

import alerts.tabs.AlertSendState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.pager.PagerState

private class LaunchFirstPageSend(
  private val scope: CoroutineScope,
  private val pagerState: PagerState,
) : () -> Unit {
  override fun invoke() {
    // Launched because scrollToPage suspends and invoke cannot.
    scope.launch {
      val tab = AlertSendState.SENT
      pagerState.scrollToPage(0)
    }
  }
}
