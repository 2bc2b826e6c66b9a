/*
 * Starts POI searches from the search form state. It waits until the form has stayed unchanged for
 * 500 ms and skips a settled form equal to the previous one.
 */
package gallavio

import fr.sytabex.map.ui.GallaVioViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged

class PoisLoadCoroutine(private val model: GallaVioViewModel) {
    public suspend operator fun invoke(scope: CoroutineScope) {
        // Example: edits at 0, 200 and 900 ms give searches for the 200 ms form at 700 ms and the
        // 900 ms form at 1400 ms.
        model.searchFormState.asStateFlow().debounce(500L).distinctUntilChanged()
            .collect(PoisLoadCollector(model))
    }
}
