/*
 * Shows a long-duration snackbar whose text is the reset-confirmation string resource with the
 * email inserted; suspends until the snackbar is dismissed or times out.
 */
package app.changepassword.support

import android.content.Context
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import fr.sytabex.password.R

internal suspend fun ShowResetEmailSentMessage(
    snackbarHostState: SnackbarHostState,
    context: Context,
    email: String,
) {
    snackbarHostState.showSnackbar(
        message = context.getString(R.string.reset_password_code_sent_to, email),
        duration = SnackbarDuration.Long,
    )
}
