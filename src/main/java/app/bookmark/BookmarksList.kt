/*
 * Lays out one lazy column: an icon row, then an optional sector header, then one divided row per
 * resource. Bookmarked resources move to the top only while the filter flag is on.
 */
package app.bookmark

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import app.resources.bookmarks.Bookmarkable
import fr.sytabex.appelles.core.model.resources.Sector

@Composable
fun <T : Bookmarkable> BookmarkedResourcesList(
    modifier: Modifier = Modifier,
    bookmarksFilterOn: State<Boolean>,
    iconRes: Int,
    sector: State<Sector?>,
    onChangeSectorClick: () -> Unit,
    resources: State<List<T>>,
    resourceItem: @Composable LazyItemScope.(T) -> Unit,
) {
    LazyColumn(modifier.fillMaxSize()) {
        item { ResourceIconItem(iconRes).run { Content() } }
        item { SectorHeaderItem(sector, onChangeSectorClick).run { Content() } }
        // sortedWith is stable, so each group keeps its original order; e.g. [a, B, c, D] with B
        // and D bookmarked becomes [B, D, a, c].
        val orderedResources: List<T> = if (bookmarksFilterOn.value)
            resources.value.sortedWith(BookmarkedFirstComparator())
        else
            resources.value
        // The content type for every index comes from NoKeyFunction, so it is null for all rows
        // and they share one type.
        items(orderedResources.size, contentType = ItemKeyMapper(NoKeyFunction.NoKeyInstance, orderedResources)) { index: Int ->
            ResourceItemContent(items = orderedResources, itemContent = resourceItem).run { Content(index) }
        }
    }
}
