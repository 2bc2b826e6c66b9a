/*
 * Sealed base for resources with a bookmark state; subclasses fix the type.
 */
package app.resources.bookmarks

sealed class BookmarkableResource<out T>(
    val resource: T
) : Bookmarkable
