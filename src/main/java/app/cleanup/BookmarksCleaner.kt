package app.cleanup

import app.bookmarks.BookmarksStore

/** Hands the bookmarks store to the session cleaner, which empties it at logout. */
class BookmarksCleaner {
    lateinit var bookmarksStore: BookmarksStore
}
