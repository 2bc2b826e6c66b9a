/*
 * Clears the shared error state, which hides the error dialog on dismissal.
 */
package app.changepassword.support

import androidx.compose.runtime.MutableState

internal class ClearErrorLambda(private val error: MutableState<Throwable?>) : () -> Unit {
    override fun invoke() { error.value = null }
}
