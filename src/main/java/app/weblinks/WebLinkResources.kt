/*
 * Joins the selected sector's web links with the set of bookmarked ids, producing one resource per
 * link with its bookmark flag.
 */
package app.weblinks

import app.bookmarks.BookmarksStore
import app.preferences.AppPreferences
import app.resources.bookmarks.WebLinkResource
import fr.sytabex.appelles.core.model.resources.WebLink
import kotlinx.coroutines.flow.combine

class WebLinkResources (
        val bookmarkStore: BookmarksStore,
        private val session: AppPreferences
) {
    /**
     * combine emits once both flows have emitted, then again whenever either one emits; ids are
     * compared as strings, so url.id is converted with toString.
     */
    val webLinkResources = combine(SectorWebLinkFlow(session.selectedSectorFlow), bookmarkStore.bookmarkedIdsFlow) { sectors: List<WebLink>, bookmarksIds: Set<String> ->
        sectors.map { url ->
            WebLinkResource (
                    webLink = url,
                    isBookmarked = bookmarksIds.contains(url.id.toString())
            )
        }
    }
}
