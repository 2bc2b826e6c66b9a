/*
 * Saves the alert deletion reminder setting from a boolean toggle, then passes the value on.
 */
package alerts.history

import androidx.lifecycle.viewModelScope
import fr.sytabex.alerts.ui.AlertListsPagerViewModel
import kotlinx.coroutines.launch

internal class BooleanToggleHandler(
  private val viewModel: AlertListsPagerViewModel,
  private val onChanged: (Boolean) -> Unit,
) : (Boolean) -> Unit {
  override fun invoke(enabled: Boolean) {
    viewModel.viewModelScope.launch {
      viewModel.setAlertDeletionReminderEnabled(enabled)
    }
    // Runs at once, without waiting for the launched save to finish.
    onChanged(enabled)
  }
}
