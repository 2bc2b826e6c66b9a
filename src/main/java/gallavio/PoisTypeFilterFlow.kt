/*
 * Wraps a flow of POI lists so that, on each collection, the lists run through
 * PoisTypeFilterCollector before they reach the given collector.
 */
package gallavio

import fr.sytabex.map.ui.GallaVioViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.resources.bookmarks.PoiResource

class PoisTypeFilterFlow(
    private val source: Flow<List<PoiResource>>,
    private val model: GallaVioViewModel
) : Flow<List<PoiResource>> {
    public override suspend fun collect(collector: FlowCollector<List<PoiResource>>) {
        source.collect(PoisTypeFilterCollector(collector, model))
    }
}
