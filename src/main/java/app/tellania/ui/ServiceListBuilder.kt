/*
 * Fills a lazy list with a header image, the sector row, a subtitle, then one card per service.
 * State values are read each time the builder runs, so the list reflects state at that call.
 */
package app.tellania.ui

import fr.sytabex.appelles.core.model.resources.TellaNia
import fr.sytabex.appelles.core.model.resources.Sector
import androidx.compose.runtime.State
import androidx.compose.foundation.lazy.LazyListScope

class ServiceListBuilder(
    private val resourcesState: State<List<TellaNia?>?>,
    private val sectorState: State<Sector?>,
    private val onAction: () -> Unit,
    private val onSelect: (TellaNia) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item(null, null, ServiceListComposables.headerItemLambda)
        scope.item(null, null, SectorItemLambda(sectorState, onAction).content)
        scope.item(null, null, ServiceListComposables.subtitleItemLambda)
        // A null list or null entries are dropped, so every index below size points at a non-null
        // service.
        val value = resourcesState.value.orEmpty().filterNotNull()
        val size = value.size
        val itemContent = ServiceListItemContent(value, onSelect)
        scope.items(size, null, IndexedItemMapper(value, NullMapper)) { index -> itemContent.item(index) }
    }
}
