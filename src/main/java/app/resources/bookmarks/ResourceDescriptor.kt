package app.resources.bookmarks

/**
 * Subtitle, thumbnail and detail URL may be null; title and category may not.
 */
interface ResourceDescriptor {
    val title: String
    val subtitle: String?
    val categoryLabel: String
    val thumbnailUrl: String?
    val detailUrl: String?
}
