/*
 * Action that sends onChange a copy of the form with no types and bookmarkedOnly false, which is
 * the state the all-types card shows as selected.
 */
package app.poi.ui

import fr.sytabex.map.data.PoiSearchFormData as PoiSearchForm
import fr.sytabex.appelles.core.model.resources.PoiType

class ResetPoiTypesAction (
    private val poiSearchForm: PoiSearchForm,
    private val onChange: ((PoiSearchForm) -> Unit)?
) : () -> Unit {
    override fun invoke() {
        val poiTypes = arrayOf<PoiType>()
        val allTypes = false
        onChange?.invoke(poiSearchForm.copy(types = poiTypes, bookmarkedOnly = allTypes))
    }
}
