/*
 * Maps a flow of optional sectors to a flow of their web link lists. It emits one list per
 * upstream value, and an empty list when the sector is null.
 */
package app.weblinks

import fr.sytabex.appelles.core.model.resources.Sector
import fr.sytabex.appelles.core.model.resources.WebLink
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SectorWebLinkFlow (
        private val sectorFlow: Flow<Sector?>
): Flow<List<WebLink>> {
    override suspend fun collect(collector: FlowCollector<List<WebLink>>) {
        sectorFlow.collect(object : FlowCollector<Sector?> {
            override suspend fun emit(value: Sector?) {
                val urls = value?.weblinks ?: emptyList()
                collector.emit(urls)
            }
        })
    }
}
