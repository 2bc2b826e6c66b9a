package app.poi.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.sytabex.map.data.PoiSearchFormData as PoiSearchForm
import fr.sytabex.appelles.R

/**
 * Represents the section item of a poi search list.
 * @param form the search form holding the section selection
 * @param onItemClick the item click callback
 */
@Composable
fun PoiSectionItemContent(
    form: PoiSearchForm,
    onItemClick: (PoiSearchForm) -> Unit,
) {
    // The card is enabled when the section is selected. The click hands back the same form
    // unchanged, so any toggling is left to the caller.
    SearchActionCard(
        modifier = Modifier.padding(start = 8.dp),
        selected = form.bookmarkedOnly,
        name = stringResource(R.string.text_section),
        onClick = { onItemClick(form) }
    )
}
