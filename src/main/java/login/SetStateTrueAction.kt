/*
 * Sets the shared state to true, unless the captured flag says it was already shown.
 */
package login

import androidx.compose.runtime.MutableState

private class SetStateTrueAction(
    private val shownState: MutableState<Boolean>,
    private val wasShown: Boolean,
) : () -> Unit {
    override fun invoke() {
        if (!wasShown) {
            shownState.value = true
        }
    }
}
