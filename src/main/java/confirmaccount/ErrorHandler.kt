/*
 * Failure path of the click handler: lowers sendingState so both buttons reappear, then passes the
 * exception to onError.
 */
package confirmaccount

import androidx.compose.runtime.MutableState

internal class ErrorHandler(
    private val sendingState: MutableState<Boolean>,
    private val onError: (Throwable) -> Unit
) : (Throwable) -> Unit {
    override operator fun invoke(e: Throwable) {
        sendingState.value = false
        onError(e)
    }
}
