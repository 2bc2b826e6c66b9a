/*
 * Exposes the selected sector's question and discussion items as a flow, each paired with whether
 * it is bookmarked.
 */
package app.questions

import app.preferences.AppPreferences
import app.resources.bookmarks.QuestionsAndDiscussionResource
import app.bookmarks.BookmarksStore
import kotlinx.coroutines.flow.combine

class QuestionsAndDiscussionRepository(val bookmarksStore: BookmarksStore, private val session: AppPreferences) {
    /**
     * combine re-emits when either the sector or the bookmarks change; ids are compared as
     * strings.
     */
    val questionAndDiscussionResources = SectorQuestionsFlow(session.selectedSectorFlow).combine(
        bookmarksStore.bookmarkedIdsFlow,
    ) { questionAndDiscussionItems, bookmarkedIds ->
        questionAndDiscussionItems.map { item ->
            QuestionsAndDiscussionResource(item, bookmarkedIds.contains(item.id.toString()))
        }
    }
}
