/*
 * Turns the selected-sector StateFlow into a flow of that sector's advertisements. It wraps each
 * collector in SectorListCollector, so a null sector emits an empty list.
 */
package sellemex

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import fr.sytabex.appelles.core.model.resources.OrganisationAdvertisement
import fr.sytabex.appelles.core.model.resources.Sector

class SelleMexFlow(
    val upstream: StateFlow<Sector?>,
) : Flow<List<OrganisationAdvertisement>> {

    override suspend fun collect(collector: FlowCollector<List<OrganisationAdvertisement>>) =
        upstream.collect(SectorListCollector<Sector?>(collector))
}
