/*
 * Shows a web-link resource as a bookmark card, taking its title, description and tags from the
 * link.
 */
package resource

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Public
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.bookmark.BookmarkCard
import app.resources.bookmarks.WebLinkResource

@Composable
fun ResourceItem(
    modifier: Modifier = Modifier,
    resource: WebLinkResource,
    onClick: (WebLinkResource) -> Unit,
    onToggleBookmark: (WebLinkResource) -> Unit
) {
    val link = resource.webLink

    // Both callbacks pass back the whole resource, not just its link, and the checked state comes
    // from the resource's bookmarked flag.
    BookmarkCard(
        modifier = modifier,
        title = link.title,
        description = link.description,
        tags = link.tags,
        checked = resource.bookmarked,
        icon = Icons.Filled.Public,
        onClick = { onClick(resource) },
        onToggleBookmark = { onToggleBookmark(resource) }
    )
}
