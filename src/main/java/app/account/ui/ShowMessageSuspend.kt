package app.account.ui

import Gd.L_2
import app.ui.message.SnackBarMessage

/**
 * Forwards the caller's message unchanged, unlike the fixed short and long variants.
 */
private suspend fun showMessage(
  messages: L_2<SnackBarMessage>,
  message: SnackBarMessage,
) {
  messages.a(message)
}
