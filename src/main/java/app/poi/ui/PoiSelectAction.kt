/*
 * Click action that asks to flip a POI's bookmark state by passing the negated current flag.
 */
package app.poi.ui

import app.resources.bookmarks.PoiResource
import fr.sytabex.appelles.core.model.resources.Poi

class PoiSelectAction(
    private val onSelect: ((Poi, Boolean) -> Unit)?,
    private val item: PoiResource,
) : () -> Unit {
    override fun invoke() {
        onSelect?.invoke(item.poi, item.bookmarked.not())
    }
}
