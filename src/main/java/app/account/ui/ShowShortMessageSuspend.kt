/*
 * Emits a fixed short-duration snackbar message with the account's short text into the shared
 * flow, suspending until emit completes.
 */
package app.account.ui

import kotlinx.coroutines.flow.MutableSharedFlow
import androidx.compose.material3.SnackbarDuration
import app.ui.message.SnackBarMessage

private suspend fun showShortMessage(messages: MutableSharedFlow<SnackBarMessage>) {
  messages.emit(
    SnackBarMessage(
      text = R.string.account_short_snack_bar,
      duration = SnackbarDuration.Short,
    ),
  )
}
