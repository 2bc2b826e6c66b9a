package app.bookmarks

import kotlinx.coroutines.flow.StateFlow

/**
 * The ids (as strings) of the sector resources the user bookmarked: help lines, web links, Q&A,
 * advices. Observers get the current set and each later change through [bookmarkedIdsFlow].
 */
interface BookmarksStore {
    val bookmarkedIdsFlow: StateFlow<Set<String>>
    fun setBookmarked(id: String, bookmarked: Boolean)
    fun clear()
}
