/*
 * Renders the item at a given index through the caller's content lambda, then draws a full-width
 * divider one dp high below it.
 */
package app.bookmark

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.resources.bookmarks.Bookmarkable

class ResourceItemContent<T : Bookmarkable>(
    private val items: List<T>,
    private val itemContent: @Composable LazyItemScope.(T) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The index must lie within items; the caller takes its row count from this same list, so
        // the indices line up.
        val item = items[index]
        itemContent(item)
        HorizontalDivider(
            modifier = Modifier.fillMaxWidth().height(1.dp),
        )
    }
}
