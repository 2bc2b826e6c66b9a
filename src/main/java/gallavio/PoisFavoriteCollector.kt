/*
 * Takes each set of bookmarked POI ids and re-stamps the bookmark flag on every POI the model
 * holds: the latest events list, the selectedPois list and the single selectedPoiState item. Each
 * is replaced by new copies instead of being changed in place, so the state flows see new values
 * and emit. Every resource must be a Poi, or the cast throws.
 */
package gallavio

import fr.sytabex.appelles.core.model.resources.Poi
import fr.sytabex.map.ui.GallaVioViewModel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asStateFlow
import app.resources.bookmarks.PoiResource

class PoisFavoriteCollector(private val model: GallaVioViewModel) : FlowCollector<Set<String>> {
    public override suspend fun emit(value: Set<String>) {
        invoke(value)
    }

    public suspend fun invoke(value: Set<String>) {
        // Reads the replay cache instead of suspending on the shared flow; with nothing replayed
        // yet the events step is skipped. Emitting into events also drives PoisFilterCoroutine's
        // combine.
        val events: List<PoiResource>? = model.events.replayCache.firstOrNull()
        if (!(events == null || events.isEmpty())) {
            val source: MutableList<PoiResource> = ArrayList(events.size)
            for (item in events) {
                // Example: with value {"a"}, a POI with id "a" becomes bookmarked and every other
                // POI becomes unbookmarked.
                source.add(item.copy(isBookmarked = value.contains((item.resource as Poi).id)))
            }
            model.events.emit(source)
        }
        val selectedPois: List<PoiResource>? = model.selectedPois.asStateFlow().value
        if (selectedPois != null) {
            val updatedSelectedPois: MutableList<PoiResource> = ArrayList(selectedPois.size)
            for (item in selectedPois) {
                updatedSelectedPois.add(item.copy(isBookmarked = value.contains((item.resource as Poi).id)))
            }
            model.selectedPois.value = updatedSelectedPois
        }
        model.selectedPoiState.asStateFlow().value?.let { poi: PoiResource ->
            model.selectedPoiState.value = poi.copy(
                isBookmarked = value.contains((poi.resource as Poi).id)
            )
        }
    }
}
