/*
 * A flow that mirrors the search form state flow as (types, bookmarkedOnly) pairs. Each collect
 * subscribes to the state flow anew and never completes on its own.
 */
package gallavio

import fr.sytabex.appelles.core.model.resources.PoiType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import fr.sytabex.map.data.PoiSearchFormData as SearchFormState

class PoisStateMapper(private val source: MutableStateFlow<SearchFormState>) : Flow<Pair<Array<PoiType>, Boolean>> {
    public override suspend fun collect(collector: FlowCollector<Pair<Array<PoiType>, Boolean>>) {
        source.collect(PoisStateMapCollector(collector))
    }
}
