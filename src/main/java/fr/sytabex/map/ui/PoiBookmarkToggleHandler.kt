package fr.sytabex.map.ui

import app.analytics.events.BookmarkSource
import fr.sytabex.appelles.core.model.resources.Poi

internal class PoiBookmarkToggleHandler(private val model: GallaVioViewModel) {

    operator fun invoke(poi: Poi, bookmarked: Boolean) {
        // The toggle uses the requested state, and analytics records that same state.
        model.bookmarkRepository.bookmarkService.toggle(poi.id, bookmarked)
        val source = BookmarkSource.Poi
        if (bookmarked) {
            model.analyticsService.trackBookmarkAdd(poi.id, source)
        } else {
            model.analyticsService.trackBookmarkRemove(poi.id, source)
        }
    }
}
