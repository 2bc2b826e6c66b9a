/*
 * Compose form for POI search that stacks a text search bar, the filters and an optional action
 * button in a centred column. The typed text lives in local state seeded from poiSearchForm.text.
 * Validating the search or pressing the action hands the caller a copy of the form with that text.
 * Filter changes go to onSubmit directly.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import components.PoiSearchActionButton
import app.poi.ui.PoiSearchBar
import app.poi.ui.PoiSearchFilters

import fr.sytabex.appelles.core.model.resources.PoiType

import fr.sytabex.map.data.PoiSearchFormData

@Composable
fun PoiSearchForm(
    showAction: Boolean,
    poiSearchForm: PoiSearchFormData,
    poiTypes: List<PoiType>,
    modifier: Modifier = Modifier,
    onSubmit: ((PoiSearchFormData) -> Unit)? = null,
    onAction: ((PoiSearchFormData) -> Unit)? = null,
) {
    // remember has no key, so a later poiSearchForm.text does not reset the query once the form
    // has been composed.
    var query by remember { mutableStateOf(poiSearchForm.text) }
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        PoiSearchBar(
            modifier = Modifier.padding(start = 8.dp, end = 8.dp, bottom = 8.dp).fillMaxWidth(),
            text = query,
            onSearchTextChanged = remember { { text: String -> query = text } },
            onSearchTextValidated = {
                onSubmit?.invoke(poiSearchForm.copy(text = query))
            },
        )
        PoiSearchFilters(
            modifier = Modifier.fillMaxWidth(),
            poiSearchForm = poiSearchForm,
            poiTypes = poiTypes,
            onChange = onSubmit
        )
        // The button exists only while showAction is true, and a null onAction makes presses do
        // nothing.
        if (showAction) {
            PoiSearchActionButton {
                onAction?.invoke(poiSearchForm.copy(text = query))
            }
        }
    }
}
