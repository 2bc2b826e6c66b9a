/*
 * Runs a POI search with the text, location and radius of each search form that arrives. It pushes
 * the found list into events, which PoisFilterCoroutine and PoisFavoriteCollector read.
 */
package gallavio

import fr.sytabex.map.ui.GallaVioViewModel
import kotlinx.coroutines.flow.FlowCollector
import app.resources.bookmarks.PoiResource
import fr.sytabex.map.data.PoiSearchFormData as SearchFormState

class PoisLoadCollector(private val model: GallaVioViewModel) : FlowCollector<SearchFormState> {
    public override suspend fun emit(value: SearchFormState) {
        val result: Result<List<PoiResource>> = model.searchPoi(
            value.text,
            value.location,
            value.radius,
            0
        )
        if (result.isSuccess) {
            model.events.emit(result.getOrThrow())
        }
        val exception: Throwable? = result.exceptionOrNull()
        // A failed search leaves events untouched, so the last successful list remains the one
        // filtered and displayed.
        if (exception != null) {
            model.loadingState.value = true
        }
    }
}
