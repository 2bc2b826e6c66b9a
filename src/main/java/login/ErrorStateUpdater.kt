/*
 * Stores each received error in the shared state, replacing any earlier one.
 */
package login

import androidx.compose.runtime.MutableState

private class ErrorStateUpdater(
    private val errorState: MutableState<Throwable?>,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        errorState.value = error
    }
}
