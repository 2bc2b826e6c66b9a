package app.advertisement

import fr.sytabex.appelles.core.model.resources.Advertisement
import fr.sytabex.appelles.core.model.resources.Sector
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps a [Sector] to its list of [Advertisement], or to an empty list when there is none.
 */
class MapCollector(
    private val collector: FlowCollector<List<Advertisement>>,
) : FlowCollector<Sector?> {
    override suspend fun emit(value: Sector?) {
        // A null sector still produces an emission, an empty list, so downstream sees the cleared
        // selection.
        collector.emit(value?.advertisements ?: emptyList())
    }
}
