/*
 * Contract for anything that reports whether the user bookmarked it.
 */
package app.resources.bookmarks

interface Bookmarkable {
    val isBookmarked: Boolean
    /**
     * Alias that always returns isBookmarked.
     */
    val bookmarked: Boolean get() = isBookmarked
}
