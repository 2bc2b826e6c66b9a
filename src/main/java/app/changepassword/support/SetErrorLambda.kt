/*
 * Stores a failed change request's cause, which makes the screen show the error dialog.
 */
package app.changepassword.support

import androidx.compose.runtime.MutableState

internal class SetErrorLambda(private val error: MutableState<Throwable?>) : (Throwable) -> Unit {
    override operator fun invoke(cause: Throwable) {
        error.value = cause
    }
}
