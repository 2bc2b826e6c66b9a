package login

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import android.content.Context

private suspend fun LoginScreenSnackbarEffect(
    snackbarHostState: SnackbarHostState,
    context: Context,
    email: String,
) {
    // String resource 2131886813 is formatted with the email as its argument.
    val message = context.getString(
        2131886813,
        email,
    )

    snackbarHostState.showSnackbar(
        message,
        duration = SnackbarDuration.Short,
    )
}
