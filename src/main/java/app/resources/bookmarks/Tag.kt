package app.resources.bookmarks

/**
 * Theme tag of a sector resource (help line, advice, web link, Q&A, advertisement). The server
 * sends the constant's name.
 */
enum class Tag {
    Health,
    Justice,
    Security,
    Social
}
