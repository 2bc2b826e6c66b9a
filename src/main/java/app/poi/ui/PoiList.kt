/*
 * Shows points of interest as a scrolling column with a count header first, then one card row per
 * item in name order. The open and bookmark callbacks pass straight down to each row.
 */
package app.poi.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.resources.bookmarks.PoiResource
import fr.sytabex.appelles.core.model.resources.Poi

@Composable
fun PoiList(
    poiList: List<PoiResource>,
    onOpen: ((Poi) -> Unit)? = null,
    onSelect: ((Poi, Boolean) -> Unit)? = null,
) {
    // The sorted copy is rebuilt on every recomposition. The header counts the unsorted list,
    // which has the same size.
    val sorted = poiList.sortedBy { it.poi.name }
    LazyColumn(
        modifier = Modifier.padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        item {
            PoiListHeader(items = poiList)
        }
        // Every row reports a null content type, so all rows share one type. No key is given, so
        // rows are identified by position.
        items(sorted.size, contentType = PoiKeyFunction(sorted, NullKeyFunction)) { index ->
            PoiListItem(items = sorted, index = index, onOpen = onOpen, onSelect = onSelect)
        }
    }
}
