/*
 * Applies the type filter to each list that passes through, reading the current search form at
 * emission time instead of the form that produced the list. With no types selected the list passes
 * unchanged. Otherwise a POI is kept when any of its types is selected, and a POI with null types
 * is dropped.
 */
package gallavio

import fr.sytabex.appelles.core.model.resources.PoiType
import fr.sytabex.map.ui.GallaVioViewModel
import kotlinx.coroutines.flow.FlowCollector
import app.resources.bookmarks.PoiResource
import fr.sytabex.map.data.PoiSearchFormData as SearchFormState

class PoisTypeFilterCollector(
    private val downstream: FlowCollector<List<PoiResource>>,
    private val model: GallaVioViewModel
) : FlowCollector<List<PoiResource>> {
    override suspend fun emit(value: List<PoiResource>) {
        var list: List<PoiResource> = value
        val form: SearchFormState = model.searchFormState.value
        if (form.types.isNotEmpty()) {
            // Keeps POIs having at least one of the selected types
            list = value.filter { resource: PoiResource ->
                val types: Array<PoiType> = resource.poi.types?.toTypedArray() ?: emptyArray()
                // Example: with [A, B] selected, a POI typed [C, B] is kept and one typed [C] is
                // dropped.
                types.any { type -> type in form.types }
            }
        }
        downstream.emit(list)
    }
}
