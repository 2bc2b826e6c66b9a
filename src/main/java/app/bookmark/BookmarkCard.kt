/*
 * Renders a clickable list card with a title, an optional tag or subtitle line, a description, a
 * bookmark toggle and a trailing icon. The caller owns all state: checked and isBookmarked come in
 * as plain values, and taps are reported through onClick for the whole card and onToggleBookmark
 * for the toggle. Whether subtitle and isBookmarked are null decides which of three middle lines
 * is drawn.
 */
package app.bookmark

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.bookmark.BookmarkButton as BookmarkToggle
import app.components.TagChip
import app.resources.bookmarks.Tag
import app.ui.helpers.getTagNameRes as labelResId

@OptIn(ExperimentalLayoutApi::class)
@Suppress("LongParameterList")
@Composable
fun BookmarkCard(
    modifier: Modifier = Modifier,
    title: String,
    description: String,
    tags: List<Tag> = emptyList(),
    subtitle: String? = null,
    isBookmarked: Boolean? = null,
    checked: Boolean,
    icon: ImageVector,
    onClick: () -> Unit,
    onToggleBookmark: () -> Unit,
) {
    // Padding comes before clickable in the modifier chain, so the padded margin around the card
    // does not respond to taps.
    Surface(
        modifier = modifier
            .padding(dimensionResource(R.dimen.small_padding))
            .clickable(onClick = onClick)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.small_margin)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the text column all the width left after the toggle and icon, which
            // keeps those two pinned at the end of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(text = title, style = MaterialTheme.typography.titleMedium)
                // Tags are shown on their own line only when there is no subtitle
                if (tags.isNotEmpty() && subtitle == null) {
                    FlowRow {
                        tags.forEach { tag ->
                            TagChip(text = stringResource(labelResId(tag)))
                        }
                    }
                }
                if (subtitle != null) {
                    // With a subtitle present, a non-null isBookmarked replaces the subtitle text
                    // with an icon, divider and tag row. For example, isBookmarked false shows the
                    // outlined icon and no subtitle text, while isBookmarked null shows only the
                    // subtitle text.
                    if (isBookmarked != null) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                painter = painterResource(
                                    if (isBookmarked == true) R.drawable.ic_bookmark_filled else R.drawable.ic_bookmark_outlined
                                ),
                                contentDescription = if (isBookmarked == true) stringResource(R.string.title_bookmarked) else null,
                                tint = MaterialTheme.colorScheme.onBackground,
                            )
                            VerticalDivider(modifier = Modifier.height(16.dp).width(1.dp))
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                tags.forEach { tag ->
                                    TagChip(text = stringResource(labelResId(tag)))
                                }
                            }
                        }
                    } else {
                        Text(text = subtitle, style = MaterialTheme.typography.bodyMedium)
                    }
                }
                Text(text = description, style = MaterialTheme.typography.bodyMedium)
            }
            BookmarkToggle(
                checked = checked,
                onCheckedChange = { onToggleBookmark() },
            )
            // Decorative icon with no content description, sized from the icon_size dimension.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(R.dimen.icon_size)),
                tint = MaterialTheme.colorScheme.primary,
            )
        }
    }
}
