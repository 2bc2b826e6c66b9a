/*
 * Resets the screen state to null, closing whichever dialog it selected.
 */
package app.changepassword.support

import androidx.compose.runtime.MutableState

internal class ClearStateLambda(private val state: MutableState<ChangePasswordScreen?>) : () -> Unit {
    override fun invoke() { state.value = null }
}
