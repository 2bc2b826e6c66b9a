/*
 * Action that sends onChange a form copy whose types hold only the given type, with bookmarkedOnly
 * false, replacing any earlier type or bookmark filter.
 */
package app.poi.ui

import fr.sytabex.map.data.PoiSearchFormData as PoiSearchForm
import fr.sytabex.appelles.core.model.resources.PoiType

class SelectPoiTypeAction (
    private val onChange: ((PoiSearchForm) -> Unit)?,
    private val poiSearchForm: PoiSearchForm,
    private val poiType: PoiType
) : () -> Unit {
    override fun invoke() {
        val poiTypes = arrayOf(poiType)
        val allTypes = false
        onChange?.invoke(poiSearchForm.copy(types = poiTypes, bookmarkedOnly = allTypes))
    }
}
