package app.sector.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.Modifier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import fr.sytabex.appelles.core.model.resources.Country

/**
 * Content of one country row in the list.
 */
class CountryItemContent(
    private val countries: List<Country>,
    private val selectedState: MutableState<Int?>,
    private val selectedId: Int?,
    private val onSelect: (Int) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be within countries.
        val country = countries[index]
        // isExpanded reads the live state, while selectedId is fixed at construction. The two can
        // differ until this content is rebuilt.
        CountryCard(
            modifier = Modifier.fillMaxWidth(),
            country = country,
            isExpanded = selectedState.value == country.id,
            selectedId = selectedId,
            onExpandOrShrink = CountryToggleAction(selectedState, country),
            onSectorSelected = onSelect
        )
    }
}
