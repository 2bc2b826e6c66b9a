/*
 * Shows one advice resource as a BookmarkCard and hands the whole resource back to the open and
 * bookmark callbacks.
 */
package common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.bookmark.BookmarkCard
import app.resources.bookmarks.AdviceResource

/**
 * An advice of the sector as a bookmark card, like the web links' resource.ResourceItem.
 */
@Composable
fun ResourceItem(
    modifier: Modifier = Modifier,
    item: AdviceResource,
    onOpenItem: (AdviceResource) -> Unit,
    onBookmark: (AdviceResource) -> Unit,
) {
    val advice = item.advice
    // A missing subtitle shows as an empty description. The check state comes from the resource's
    // bookmarked flag, and both callbacks receive the resource, not its advice.
    BookmarkCard(
        modifier = modifier,
        title = advice.title,
        description = advice.subtitle.orEmpty(),
        tags = advice.tags,
        checked = item.bookmarked,
        icon = Icons.Filled.Lightbulb,
        onClick = { onOpenItem(item) },
        onToggleBookmark = { onBookmark(item) },
    )
}
