/*
 * Writes a POI's bookmark state through the view model's repository, then logs an add or remove
 * analytics event tagged with the POIS_MAP destination.
 */
package fr.sytabex.map.ui

import app.navigation2.Destination
import fr.sytabex.appelles.core.model.resources.Poi

internal class PoiBookmarkToggleHandler(private val model: GallaVioViewModel) {

    operator fun invoke(poi: Poi, bookmarked: Boolean) {
        model.bookmarkRepository.bookmarkService.setBookmarked(poi.id, bookmarked)
        val source = Destination.POIS_MAP
        // The event follows the requested state passed in.
        if (bookmarked) {
            model.analyticsService.trackBookmarkAdd(poi.id, source)
        } else {
            model.analyticsService.trackBookmarkRemove(poi.id, source)
        }
    }
}
