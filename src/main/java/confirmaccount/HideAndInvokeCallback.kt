/*
 * Success path of the click handler: lowers sendingState so the buttons reappear, then calls
 * onSent.
 */
package confirmaccount

import androidx.compose.runtime.MutableState

internal class HideAndInvokeCallback(
    private val sendingState: MutableState<Boolean>,
    private val onSent: () -> Unit
) : () -> Unit {
    override operator fun invoke() {
        sendingState.value = false
        onSent()
    }
}
