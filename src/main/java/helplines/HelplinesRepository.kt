/*
 * Combines the selected sector's helplines with the set of bookmarked ids and emits flagged
 * resources again whenever either changes; when no sector is selected, the list is empty.
 */
package helplines

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import app.preferences.AppPreferences
import app.resources.bookmarks.HelplineResource
import app.bookmarks.BookmarksStore

class HelplinesRepository(
    val bookmarksStore: BookmarksStore,
    private val session: AppPreferences,
) {

  // Helplines of the selected sector, each flagged with its bookmark state.
  val helplinesResources = combine(
    session.selectedSectorFlow.map { it?.helplines.orEmpty() },
    bookmarksStore.bookmarkedIdsFlow,
  ) { helplines, bookmarkedIds ->
    helplines.map {
      // Ids are compared as strings, so the store's ids must match the toString form of each
      // helpline id.
      HelplineResource(
        helpline = it,
        isBookmarked = bookmarkedIds.contains(it.id.toString()),
      )
    }
  }
}
