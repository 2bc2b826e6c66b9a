package advicedata

import app.bookmarks.BookmarksStore
import app.preferences.AppPreferences
import app.resources.bookmarks.AdviceResource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * The advices of the selected sector, each flagged with its bookmark state (ids compared as strings),
 * as the help lines, web links and Q&A repositories build theirs.
 */
class RequestFactory(
    val bookmarks: BookmarksStore,
    private val session: AppPreferences,
) {
    val advicesWithBookmarksFlow: Flow<List<AdviceResource>> = combine(
        session.selectedSectorFlow,
        bookmarks.bookmarkedIdsFlow,
    ) { sector, bookmarkedIds ->
        sector?.advices.orEmpty().map { AdviceResource(it, bookmarkedIds.contains(it.id.toString())) }
    }
}
