package sellemex

import Gd.d_2
import fr.sytabex.appelles.core.model.resources.OrganisationAdvertisement
import fr.sytabex.appelles.core.model.resources.Sector

/**
 * T is unchecked: a value that is neither a Sector nor null throws ClassCastException at the cast.
 */
class SectorListCollector<T>(
    val collector: d_2<List<OrganisationAdvertisement>>,
) : d_2<T> {

    // A missing sector or a sector without advertisements emits an empty list
    override suspend fun a(value: T) =
        collector.a(
            (value as Sector?)?.selleMex ?: emptyList()
        )
}
