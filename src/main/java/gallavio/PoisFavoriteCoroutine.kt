/*
 * Keeps the model's POI bookmark flags in step with the bookmark service, suspending for as long
 * as the id flow keeps emitting.
 */
package gallavio

import fr.sytabex.map.ui.GallaVioViewModel
import kotlinx.coroutines.CoroutineScope

class PoisFavoriteCoroutine(private val model: GallaVioViewModel) {
    public suspend operator fun invoke(scope: CoroutineScope) {
        model.bookmarkRepository.bookmarkService.bookmarkedIdsFlow.collect(PoisFavoriteCollector(model))
    }
}
