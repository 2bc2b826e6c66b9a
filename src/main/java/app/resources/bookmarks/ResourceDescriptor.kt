package app.resources.bookmarks

/**
 * Title, subtitle, thumbnail and detail URL may be null; category may not.
 */
interface ResourceDescriptor {
    val title: String?
    val subtitle: String?
    val categoryLabel: String
    val thumbnailUrl: String?
    val detailUrl: String?
}
