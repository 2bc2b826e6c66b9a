/*
 * Places the filter toggle in the top bar; its icon and its click action both work on the same
 * filter state.
 */
package app.bookmark

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class TopBarActions(
    private val onToggleFilter: (Boolean) -> Unit,
    private val filterState: MutableState<Boolean>,
) {
    @Composable
    fun RowScope.Content() {
        // Keyed only on onToggleFilter, so the action is rebuilt when that callback changes; a new
        // filterState alone keeps the previous action.
        val toggleFilterAction = remember(onToggleFilter) { ToggleFilterAction(filterState, onToggleFilter) }
        IconButton(
            onClick = toggleFilterAction,
            content = {
                BookmarkFilterIcon(filterState).Content()
            }
        )
    }
}
