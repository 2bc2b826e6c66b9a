/*
 * Each time the form's filter pair or the events list changes, applies the bookmark filter and
 * then the type filter and sends the result to PoisListUpdater. collectLatest cancels an
 * unfinished update once a newer list arrives.
 */
package gallavio

import fr.sytabex.map.ui.GallaVioViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

class PoisFilterCoroutine(private val model: GallaVioViewModel) {
    public suspend operator fun invoke(scope: CoroutineScope) {
        PoisTypeFilterFlow(
            combine(
                PoisStateMapper(model.searchFormState).distinctUntilChanged(),
                model.events.distinctUntilChanged(),
                PoisFilterCombiner()::combine
            ),
            model
        ).collectLatest(PoisListUpdater(model)::emit)
    }
}
