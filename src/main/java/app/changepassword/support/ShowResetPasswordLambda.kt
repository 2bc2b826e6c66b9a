/*
 * Opens the reset-password dialog by setting the shared screen state to RESET_PASSWORD.
 */
package app.changepassword.support

import androidx.compose.runtime.MutableState

internal class ShowResetPasswordLambda(private val state: MutableState<ChangePasswordScreen?>) : () -> Unit {
    override fun invoke() { state.value = ChangePasswordScreen.RESET_PASSWORD }
}
