package app.advertisement

import fr.sytabex.appelles.core.model.resources.Advertisement
import fr.sytabex.appelles.core.model.resources.Sector
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.Flow

/**
 * A [Flow] of the advertisements of the sectors emitted by [source].
 */
class AdvertisementsFlow(
    private val source: Flow<Sector?>,
) : Flow<List<Advertisement>> {
    /**
     * Each collect starts its own collection of source, mapping every sector as it arrives.
     */
    override suspend fun collect(collector: FlowCollector<List<Advertisement>>) {
        source.collect(MapCollector(collector))
    }
}
