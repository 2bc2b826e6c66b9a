/*
 * Stores a received error in the given Compose state, so composables reading that state recompose.
 */
package app.signup.screen

import androidx.compose.runtime.MutableState

class ErrorStateSetter(private val errorState: MutableState<Throwable?>) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        errorState.value = error
    }
}
