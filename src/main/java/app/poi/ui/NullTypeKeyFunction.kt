/*
 * Function object that maps any PoiType to null, giving a constant content type.
 */
package app.poi.ui

import fr.sytabex.appelles.core.model.resources.PoiType

object NullTypeKeyFunction : (PoiType) -> Any? {
    override fun invoke(type: PoiType): Any? = null
}
