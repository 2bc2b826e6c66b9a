package app.account.ui

import Gd.L_2
import androidx.compose.material3.SnackbarDuration
import app.ui.message.SnackBarMessage

/**
 * Sends the fixed account_long_snack_bar text with SnackbarDuration.Long through messages.
 */
private suspend fun showLongMessage(messages: L_2<SnackBarMessage>) {
  messages.a(
    SnackBarMessage(
      messageRes = R.string.account_long_snack_bar,
      duration = SnackbarDuration.Long,
    ),
  )
}
