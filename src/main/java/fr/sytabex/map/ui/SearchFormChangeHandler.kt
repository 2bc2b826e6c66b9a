/*
 * Forwards a changed search form to the activity's onSearchFormChange and adds no logic of its
 * own.
 */
package fr.sytabex.map.ui

import fr.sytabex.map.data.PoiSearchFormData

internal class SearchFormChangeHandler(private val activity: GallaVioActivity) {
    operator fun invoke(formData: PoiSearchFormData) {
        activity.onSearchFormChange(formData)
    }
}
