/*
 * Scrolls a pager to its second page, as a no-argument callback.
 */
package alerts.history

import alerts.tabs.AlertSendState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.pager.PagerState

private class LaunchSecondPageSend(
  private val scope: CoroutineScope,
  private val pagerState: PagerState,
) : () -> Unit {
  override fun invoke() {
    scope.launch {
      val tab = AlertSendState.SENT
      // Pages count from zero, so index 1 is the second page.
      pagerState.scrollToPage(1)
    }
  }
}
