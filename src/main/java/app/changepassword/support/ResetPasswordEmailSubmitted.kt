/*
 * Handles a successful reset request: closes the reset dialog, then shows a snackbar confirming
 * the email.
 */
package app.changepassword.support

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ResetPasswordEmailSubmitted(
    private val state: MutableState<ChangePasswordScreen?>,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val context: Context,
) : (String) -> Unit {
    override operator fun invoke(email: String) {
        state.value = null
        // showSnackbar suspends until the message goes away, so it runs in a launched coroutine
        // instead of blocking the callback.
        scope.launch { ShowResetEmailSentMessage(snackbarHostState, context, email) }
    }
}
