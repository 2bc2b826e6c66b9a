/*
 * Looks up a PoiType by index and applies the given key function to it.
 */
package app.poi.ui

import fr.sytabex.appelles.core.model.resources.PoiType

class PoiTypeKeyFunction(
    private val types: List<PoiType>,
    private val keyOf: (PoiType) -> Any?,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = keyOf(types[index])
}
