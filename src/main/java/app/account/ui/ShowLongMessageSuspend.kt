/*
 * Emits a fixed long-duration snackbar message with the account's long text into the shared flow,
 * suspending until emit completes.
 */
package app.account.ui

import kotlinx.coroutines.flow.MutableSharedFlow
import androidx.compose.material3.SnackbarDuration
import app.ui.message.SnackBarMessage

private suspend fun showLongMessage(messages: MutableSharedFlow<SnackBarMessage>) {
  messages.emit(
    SnackBarMessage(
      text = R.string.account_long_snack_bar,
      duration = SnackbarDuration.Long,
    ),
  )
}
