/*
 * Wraps an error callback so the loading flag resets to false before the throwable is forwarded.
 */
package confirmation

import androidx.compose.runtime.MutableState

class ClearLoadingOnError(
    private val isLoading: MutableState<Boolean>,
    private val onError: (Throwable) -> Unit
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        isLoading.value = false
        onError(throwable)
    }
}
