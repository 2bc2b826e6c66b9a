/*
 * Flips the shared filter flag and then reports it; because the write comes first, the callback
 * receives the new value.
 */
package app.bookmark

import androidx.compose.runtime.MutableState

class ToggleFilterAction(
    private val filterState: MutableState<Boolean>,
    private val onToggleFilter: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        filterState.value = filterState.value.not()
        onToggleFilter(filterState.value)
    }
}
