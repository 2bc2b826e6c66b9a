/*
 * Publishes each filtered list as the displayed POIs. An empty list leaves loadingState as it was.
 */
package gallavio

import fr.sytabex.map.ui.GallaVioViewModel
import app.resources.bookmarks.PoiResource

class PoisListUpdater(private val model: GallaVioViewModel) {
    public suspend fun emit(value: List<PoiResource>) {
        model.displayedPois.value = value
        if (value.isNotEmpty()) {
            model.loadingState.value = false
        }
    }
}
