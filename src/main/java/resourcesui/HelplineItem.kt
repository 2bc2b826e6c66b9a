/*
 * Maps a HelplineResource onto BookmarkCard, with the phone number as the subtitle and the
 * bookmark state as the check.
 */
package resourcesui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.bookmark.BookmarkCard
import app.resources.bookmarks.HelplineResource

/**
 * A help line of the sector as a bookmark card, like the web links' resource.ResourceItem.
 */
@Composable
fun HelplineItem(
    modifier: Modifier = Modifier,
    item: HelplineResource,
    onClick: (HelplineResource) -> Unit,
    onBookmarkClick: (HelplineResource) -> Unit,
) {
    val helpline = item.helpline
    // Both callbacks pass back the whole item rather than the helpline, so the caller still has
    // its bookmark state.
    BookmarkCard(
        modifier = modifier,
        title = helpline.name,
        description = helpline.description,
        tags = helpline.tags,
        subtitle = helpline.phoneNumber,
        checked = item.bookmarked,
        icon = Icons.Filled.Phone,
        onClick = { onClick(item) },
        onToggleBookmark = { onBookmarkClick(item) },
    )
}
