package app.poi.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.dp
import fr.sytabex.map.data.PoiSearchFormData as PoiSearchForm
import fr.sytabex.appelles.core.model.resources.PoiType

/**
 * Represents a poi type in a list of poi types, when the type has a name.
 * @param form the search form holding the selected poi types
 * @param onTypeClick the item click callback
 * @param type the poi type to display
 */
@Composable
fun PoiTypeItemContent(
    form: PoiSearchForm,
    onTypeClick: (PoiType) -> Unit,
    type: PoiType,
) {
    // Types without a name render nothing, so the list can show fewer cards than there are types.
    // A card is enabled when its type is among the selected types.
    type.name?.let { text ->
        SearchActionCard(
            modifier = Modifier.padding(start = 8.dp),
            selected = type in form.types,
            name = text,
            onClick = { onTypeClick(type) }
        )
    }
}
