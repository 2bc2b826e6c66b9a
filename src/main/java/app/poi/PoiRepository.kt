/*
 * Fetches POI types and POI searches through PoiService, passing failures on unchanged inside
 * Result, and pairs each search result with its bookmark flag from BookmarksStore.
 */
package app.poi

import app.bookmarks.BookmarksStore
import app.poi.remote.PoiService
import app.resources.bookmarks.PoiResource
import fr.sytabex.appelles.core.model.resources.PoiType

/** The map's POIs from the backend, each marked with whether the user bookmarked it. */
class PoiRepository(val bookmarkService: BookmarksStore, private val poiService: PoiService) {

    suspend fun fetchPoiTypes(): Result<List<PoiType>> = poiService.getPoiTypes()

    suspend fun searchPois(query: String, latitude: Double, longitude: Double, radius: Int): Result<List<PoiResource>> =
        poiService.searchPois(query, latitude, longitude, radius).map { pois ->
            val bookmarked = bookmarkService.bookmarkedIdsFlow.value
            // Bookmarks are read once, when the search returns, so a later bookmark change does
            // not update these resources.
            pois.map { PoiResource(it, it.id in bookmarked) }
        }
}
