/*
 * Holds the screen's modifier, states and callbacks so that update can emit
 * ProfessionalServicesContent with them again. The states are handed over as State objects rather
 * than their current values.
 */
package app.tellania.ui

import androidx.compose.runtime.State
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fr.sytabex.appelles.core.model.resources.TellaNia
import fr.sytabex.appelles.core.model.resources.Sector

class ServiceListScreenUpdate(
    private val modifier: Modifier,
    private val resources: State<List<TellaNia>>,
    private val sector: State<Sector>,
    private val onClick: () -> Unit,
    private val onSelect: (TellaNia) -> Unit
) {
    @Composable
    fun update() {
        ProfessionalServicesContent(modifier, resources, sector, onClick, onSelect)
    }
}
