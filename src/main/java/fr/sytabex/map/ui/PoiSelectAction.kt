/*
 * Forwards a selected POI to the activity's selectPoi, passing only its id.
 */
package fr.sytabex.map.ui

import fr.sytabex.appelles.core.model.resources.Poi

class PoiSelectAction(
    private val activity: GallaVioActivity
) : Function1<Poi, Unit> {

    override fun invoke(poi: Poi) {
        activity.selectPoi(poi.id)
    }
}
