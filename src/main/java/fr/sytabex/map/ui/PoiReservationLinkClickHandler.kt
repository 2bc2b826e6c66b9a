/*
 * Opens a POI's reservation link and tracks the click; without a link nothing is opened or
 * tracked.
 */
package fr.sytabex.map.ui

import fr.sytabex.appelles.core.model.resources.Poi

internal class PoiReservationLinkClickHandler(private val activity: GallaVioActivity) {
    operator fun invoke(poi: Poi) {
        poi.reservationLink?.let {
            activity.externalContentService.open(it)
            activity.analyticsService.trackPoiReservationLinkClicked(poi.id)
        }
    }
}
