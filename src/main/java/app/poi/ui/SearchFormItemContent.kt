/*
 * Builds the leading all-types card of the filter row from the current form. A tap runs
 * ResetPoiTypesAction, which produces the same state that marks this card selected.
 */
package app.poi.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.sytabex.appelles.R
import fr.sytabex.map.data.PoiSearchFormData as PoiSearchForm

class SearchFormItemContent (
    private val poiSearchForm: PoiSearchForm,
    private val onChange: ((PoiSearchForm) -> Unit)?
) {

    @Composable
    fun Content() {
        val it = poiSearchForm
        // Selected while no type is chosen and "all types" is off
        val selected = (it.types.isEmpty()) && (!(it.bookmarkedOnly))
        val name = stringResource(R.string.poi_search_all_types)
        // The 8 dp start padding spaces the first card from the row edge; a null onChange makes
        // the tap do nothing.
        SearchActionCard(Modifier.padding(start = 8.dp), selected, name, ResetPoiTypesAction(it, onChange))
    }

}
