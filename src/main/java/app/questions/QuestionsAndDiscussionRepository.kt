package app.questions

import app.preferences.AppPreferences
import app.resources.bookmarks.QuestionsAndDiscussionResource
import app.storage.LocalStorage
import kotlinx.coroutines.flow.combine

internal class QuestionsAndDiscussionRepository(private val bookmarksStore: LocalStorage, private val session: AppPreferences) {
    /**
     * combine emits only after both flows have emitted once, then again on every sector or
     * bookmark change. Bookmark ids are strings, hence toString().
     */
    val questionAndDiscussionResources = SectorQuestionsFlow(session.getSelectedSectorFlow()).combine(
        bookmarksStore.getBookmarkedIdsFlow(),
    ) { questionAndDiscussionItems, bookmarkedIds ->
        questionAndDiscussionItems.map { item ->
            QuestionsAndDiscussionResource(item, bookmarkedIds.contains(item.id.toString()))
        }
    }
}
