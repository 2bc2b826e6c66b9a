/*
 * Shows the view model's alert count as a badge over the content, redrawing as the count changes.
 */
package alerts.history

import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import fr.sytabex.alerts.ui.AlertListsPagerViewModel

@Composable
internal fun PagerBadgeContent(viewModel: AlertListsPagerViewModel) {
  // collectAsState recomposes this whenever alertCountFlow emits a new count.
  val count = viewModel.alertCountFlow.collectAsState().value
  BadgedBox(
    badge = {
      // The badge is only shown when there is something to count.
      if (count > 0) {
        // Pins the badge to the top-end corner of the box.
        Badge(modifier = Modifier.align(Alignment.TopEnd)) {
          Text(text = count.toString().trim())
        }
      }
    },
    content = { alertBadge() },
  )
}
