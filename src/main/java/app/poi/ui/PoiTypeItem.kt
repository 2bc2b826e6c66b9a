/*
 * Renders the type at the given index of the row's list as a label; a nameless type shows nothing.
 */
package app.poi.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import fr.sytabex.appelles.core.model.resources.PoiType

@Composable
fun LazyItemScope.PoiTypeItem(types: List<PoiType>, index: Int) {
    PoiTypeLabel(poiType = types[index])
}
