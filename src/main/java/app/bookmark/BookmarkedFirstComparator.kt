/*
 * Orders bookmarked items before the rest: false sorts before true, so negating isBookmarked puts
 * bookmarked items first.
 */
package app.bookmark

import app.resources.bookmarks.Bookmarkable
import java.util.Comparator

class BookmarkedFirstComparator<T : Bookmarkable> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int = compareValues(!o1.isBookmarked, !o2.isBookmarked)
}
