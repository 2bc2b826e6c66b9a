/*
 * Renders one row of the POI list: the card for the item at the given index, followed by a
 * full-width divider one dp high.
 */
package app.poi.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import app.resources.bookmarks.PoiResource
import fr.sytabex.appelles.R
import fr.sytabex.appelles.core.model.resources.Poi

@Composable
fun LazyItemScope.PoiListItem(
    items: List<PoiResource>,
    index: Int,
    onOpen: ((Poi) -> Unit)?,
    onSelect: ((Poi, Boolean) -> Unit)?,
) {
    // The index comes from the LazyColumn items range built from the same list, so it stays in
    // bounds; a different list of another size would throw here.
    val item = items[index]
    // The bookmark callback is wired as the card's bookmark click and the open callback as its
    // click; either may be null.
    PoiCard(
        modifier = Modifier
            .padding(dimensionResource(R.dimen.item_spacing)),
        poiResource = item,
        onBookmarkClick = onSelect,
        onClick = onOpen,
    )
    HorizontalDivider(modifier = Modifier.fillMaxWidth().height(1.dp))
}
