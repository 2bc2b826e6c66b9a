package app.account.ui

import Gd.L_2
import androidx.compose.material3.SnackbarDuration
import app.ui.message.SnackBarMessage

/**
 * Sends the fixed account_short_snack_bar text with SnackbarDuration.Short through messages.
 */
private suspend fun showShortMessage(messages: L_2<SnackBarMessage>) {
  messages.a(
    SnackBarMessage(
      messageRes = R.string.account_short_snack_bar,
      duration = SnackbarDuration.Short,
    ),
  )
}
