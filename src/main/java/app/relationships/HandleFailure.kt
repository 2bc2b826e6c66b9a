/*
 * Failure callback that clears the shared loading flag before passing the error on, so loading
 * ends even if onError throws.
 */
package app.relationships

import androidx.compose.runtime.MutableState

class HandleFailure(
    private val loading: MutableState<Boolean>,
    private val onError: (Throwable) -> Unit,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        loading.value = false
        onError(error)
    }
}
