/*
 * Callable that sets its held visibility flag to true when invoked.
 */
package app.home

import androidx.compose.runtime.MutableState

class ShowStateAction(
    val visibleState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        visibleState.value = true
    }
}
