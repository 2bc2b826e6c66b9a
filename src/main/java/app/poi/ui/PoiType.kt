/*
 * Shows POI types as text chips in a full-width horizontal lazy row, centred by default, and skips
 * types that have no name.
 */
package app.poi.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.common.TextCard
import fr.sytabex.appelles.core.model.resources.PoiType

@Composable
fun PoiTypeLabel(poiType: PoiType) {
    // A null name renders nothing, so no empty chip appears.
    poiType.name?.let { name ->
        TextCard(text = name)
    }
}

@Composable
fun PoiTypeRow(
    poiTypes: List<PoiType>,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Center,
) {
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = horizontalArrangement,
    ) {
        // All types share a null content type through the null key function, and the index stays
        // within poiTypes.
        items(poiTypes.size, contentType = PoiTypeKeyFunction(poiTypes, NullTypeKeyFunction)) { index ->
            PoiTypeItem(types = poiTypes, index = index)
        }
    }
}
