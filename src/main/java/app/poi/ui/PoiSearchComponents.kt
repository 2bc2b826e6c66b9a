/*
 * Compose UI for the POI search filter row. SearchActionCard draws one card whose colors follow
 * its selected flag. PoiSearchFilters lays out a horizontal list: a leading all-types card, one
 * card per POI type and a trailing bookmarked card. Each card takes its selected state from the
 * current form. A tap builds a new form copy through an action class and passes it to onChange.
 * The form passed in is only read here.
 */
package app.poi.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import fr.sytabex.map.data.PoiSearchFormData as PoiSearchForm
import fr.sytabex.appelles.core.model.resources.PoiType

@Composable
fun SearchActionCard(modifier: Modifier = Modifier, selected: Boolean, name: String, onClick: () -> Unit) {
    // Selected cards use the primary color pair and the others use the surface pair, so the text
    // always contrasts with its card.
    val containerColor = if (selected) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.surface
    }
    val contentColor = if (selected) {
        MaterialTheme.colorScheme.onPrimary
    } else {
        MaterialTheme.colorScheme.onSurface
    }
    // Arguments are positional: the container and content colors first, then the disabled
    // container and content colors, which are left unspecified.
    val it = CardColors(
        containerColor,
        contentColor,
        Color.Unspecified,
        Color.Unspecified,
    )
    Card(modifier = modifier, colors = it) {
        // Padding comes before clickable, so only the text area inside the 6 dp margin reacts to
        // taps, not the whole card.
        Text(
            text = name,
            modifier = Modifier.padding(6.dp).clickable(onClick = onClick),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
fun PoiSearchFilters(
    modifier: Modifier = Modifier,
    poiSearchForm: PoiSearchForm,
    poiTypes: List<PoiType>,
    onChange: ((PoiSearchForm) -> Unit)? = null,
) {
    // Only the caller's modifier gets the 2 dp side padding; the cards keep their own spacing.
    LazyRow(
        modifier = modifier.padding(horizontal = 2.dp),
        horizontalArrangement = Arrangement.Start,
    ) {
        // Leading card that clears the type selection
        val searchFormItem = SearchFormItemContent(poiSearchForm, onChange)
        item { searchFormItem.Content() }
        // One card per available POI type
        // Cards are built by index into poiTypes, so the content must read this same list. An
        // empty list adds no type cards.
        items(poiTypes.size) { index -> PoiTypeItemContent(poiSearchForm, { SelectPoiTypeAction(onChange, poiSearchForm, it)() }, poiTypes[index]) }
        // Trailing card: the bookmarked places only
        item { PoiSectionItemContent(poiSearchForm) { ClearPoiTypesAction(it, onChange)() } }
    }
}
