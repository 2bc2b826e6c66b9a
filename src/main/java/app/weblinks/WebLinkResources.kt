package app.weblinks

import storage.LocalStorage
import app.preferences.AppPreferences
import app.resources.bookmarks.WebLinkResource
import fr.sytabex.appelles.core.model.resources.WebLink
import kotlinx.coroutines.flow.combine

class WebLinkResources (
        private val bookmarksStore: LocalStorage,
        private val session: AppPreferences
) {
    /**
     * Recomputes whenever the sector links or the bookmark set change, but emits only after both
     * have emitted once. Link ids are compared as strings.
     */
    val webLinkResources = combine(SectorWebLinkFlow(session.selectedSectorFlow), bookmarksStore.bookmarkIdsFlow) { sectors: List<WebLink>, bookmarksIds: Set<String> ->
        sectors.map { url ->
            WebLinkResource (
                    weblink = url,
                    isBookmarked = bookmarksIds.contains(url.id.toString())
            )
        }
    }
}
