/*
 * Calls a POI's phone number and tracks it; a POI without a phone does nothing and logs nothing.
 */
package fr.sytabex.map.ui

import app.navigation.EmergencyCaller as PhoneCaller
import fr.sytabex.appelles.core.model.resources.Poi

internal class PoiCallClickHandler(private val activity: GallaVioActivity) {
    operator fun invoke(poi: Poi) {
        poi.phone?.let {
            PhoneCaller.call(activity, it)
            activity.analyticsService.trackPoiNumberCalled(poi.id)
        }
    }
}
