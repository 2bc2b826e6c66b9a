package app.sector.ui

import androidx.compose.runtime.MutableState
import fr.sytabex.appelles.core.model.resources.Country

/**
 * Toggles the selection of a country.
 */
class CountryToggleAction(
    private val selectedState: MutableState<Int?>,
    private val country: Country
) : () -> Unit {
    /**
     * Invoking twice on the same country clears it, so the state holds at most one id.
     */
    override fun invoke() {
        // Deselect if already selected, otherwise select
        selectedState.value = if (selectedState.value == country.id) null else country.id
    }
}
