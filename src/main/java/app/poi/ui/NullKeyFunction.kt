/*
 * Function object that maps any PoiResource to null, giving a constant content type.
 */
package app.poi.ui

import app.resources.bookmarks.PoiResource

object NullKeyFunction : (PoiResource) -> Any? {
    override fun invoke(item: PoiResource): Any? = null
}
