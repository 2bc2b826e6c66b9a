package login

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import android.content.Context
import fr.sytabex.R

private suspend fun LoginScreenSnackbarEffect(
    snackbarHostState: SnackbarHostState,
    context: Context,
    email: String,
) {
    // The snackbar text is formatted with the email as its argument.
    val message = context.getString(
        R.string.login_email_snackbar,
        email,
    )

    snackbarHostState.showSnackbar(
        message,
        duration = SnackbarDuration.Short,
    )
}
