/*
 * Action that sends onChange a copy of the form with no types and bookmarkedOnly true; a null
 * onChange makes it do nothing.
 */
package app.poi.ui

import fr.sytabex.map.data.PoiSearchFormData as PoiSearchForm
import fr.sytabex.appelles.core.model.resources.PoiType

class ClearPoiTypesAction (
    private val poiSearchForm: PoiSearchForm,
    private val onChange: ((PoiSearchForm) -> Unit)?
) : () -> Unit {
    override fun invoke() {
        val poiTypes = arrayOf<PoiType>()
        val allTypes = true
        onChange?.invoke(poiSearchForm.copy(types = poiTypes, bookmarkedOnly = allTypes))
    }
}
