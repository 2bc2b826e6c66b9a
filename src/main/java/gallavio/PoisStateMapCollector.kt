/*
 * Turns each search form into a pair of its selected types and its bookmarked-only flag, and
 * passes the pair to the wrapped collector.
 */
package gallavio

import fr.sytabex.appelles.core.model.resources.PoiType
import kotlinx.coroutines.flow.FlowCollector
import fr.sytabex.map.data.PoiSearchFormData as SearchFormState

class PoisStateMapCollector(
    private val downstream: FlowCollector<Pair<Array<PoiType>, Boolean>>
) : FlowCollector<SearchFormState> {
    override suspend fun emit(value: SearchFormState) {
        downstream.emit(Pair(value.types, value.bookmarkedOnly))
    }
}
