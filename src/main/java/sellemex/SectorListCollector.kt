package sellemex

import kotlinx.coroutines.flow.FlowCollector
import fr.sytabex.appelles.core.model.resources.OrganisationAdvertisement
import fr.sytabex.appelles.core.model.resources.Sector

/**
 * T is unchecked: a value that is neither a Sector nor null throws ClassCastException at the cast.
 */
class SectorListCollector<T>(
    val collector: FlowCollector<List<OrganisationAdvertisement>>,
) : FlowCollector<T> {

    // A missing sector or a sector without advertisements emits an empty list
    override suspend fun emit(value: T) =
        collector.emit(
            (value as Sector?)?.selleMex ?: emptyList()
        )
}
