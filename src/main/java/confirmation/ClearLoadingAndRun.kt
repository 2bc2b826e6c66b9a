/*
 * Wraps a callback so the loading flag is set to false before it runs.
 */
package confirmation

import androidx.compose.runtime.MutableState

class ClearLoadingAndRun(
    private val isLoading: MutableState<Boolean>,
    private val onConfirmed: () -> Unit
    ) : () -> Unit {
    override fun invoke() {
        isLoading.value = false
        onConfirmed()
    }
}
