package sellemex

import Gd.c0_2
import Gd.c_2
import Gd.d_2
import fr.sytabex.appelles.core.model.resources.OrganisationAdvertisement
import fr.sytabex.appelles.core.model.resources.Sector

/**
 * Each value delivered through the wrapping collector yields exactly one advertisement list,
 * including for null.
 */
class SelleMexFlow(
    val upstream: c0_2<Sector?>,
) : c_2<List<OrganisationAdvertisement>> {

    /**
     * Upstream values reach collector only through SectorListCollector.
     */
    override suspend fun c(collector: d_2<List<OrganisationAdvertisement>>) =
        upstream.c(SectorListCollector<Sector?>(collector))
}
