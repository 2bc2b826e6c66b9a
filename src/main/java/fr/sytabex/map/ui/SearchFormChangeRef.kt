/*
 * Adapts a search form callback to the activity's onSearchFormChange, passing the form on
 * unchanged.
 */
package fr.sytabex.map.ui

import fr.sytabex.map.data.PoiSearchFormData

class SearchFormChangeRef(
    private val activity: GallaVioActivity
) : Function1<PoiSearchFormData, Unit> {

    override fun invoke(searchForm: PoiSearchFormData) {
        activity.onSearchFormChange(searchForm)
    }
}
