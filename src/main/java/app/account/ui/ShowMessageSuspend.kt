/*
 * Passes a prepared snackbar message into the shared flow unchanged, suspending until emit
 * returns.
 */
package app.account.ui

import kotlinx.coroutines.flow.MutableSharedFlow
import app.ui.message.SnackBarMessage

private suspend fun showMessage(
  messages: MutableSharedFlow<SnackBarMessage>,
  message: SnackBarMessage,
) {
  messages.emit(message)
}
