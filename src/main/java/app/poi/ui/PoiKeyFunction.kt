/*
 * Turns a per-item key function into a by-index lookup over a fixed list of resources.
 */
package app.poi.ui

import app.resources.bookmarks.PoiResource

class PoiKeyFunction(
    private val items: List<PoiResource>,
    private val keyOf: (PoiResource) -> Any?,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = keyOf(items[index])
}
