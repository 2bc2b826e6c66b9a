/*
 * Handles a failed reset request by closing the reset dialog and handing the failure to the shared
 * error dialog.
 */
package app.changepassword.support

import androidx.compose.runtime.MutableState

internal class ResetPasswordErrorHandler(
    private val state: MutableState<ChangePasswordScreen?>,
    private val error: MutableState<Throwable?>,
) : (Throwable) -> Unit {
    override operator fun invoke(cause: Throwable) {
        state.value = null
        error.value = cause
    }
}
