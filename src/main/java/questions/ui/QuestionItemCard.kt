/*
 * Caches a Forum vector icon as an extension property on Icons.Filled and uses it to draw one
 * question item as a bookmark card. The getter first checks the file-private _forum field. On the
 * first read it builds the ImageVector from two filled paths on a 24 by 24 viewport and stores it
 * there, so later reads get the same instance. showQuestionItem takes the title, tags and
 * description from the resource's item and passes the bookmarked flag as the card's checked state.
 * It also wraps both callbacks so that each one receives the whole resource.
 */
package questions.ui

import androidx.compose.material.icons.Icons
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import app.bookmark.BookmarkCard
import app.resources.bookmarks.QuestionsAndDiscussionResource

@Suppress("ImplicitNullableNotNullAssertion")
public val Icons.Filled.Forum: ImageVector
    get() {
        // Returning the cached vector here means the Builder and its path commands run only on the
        // first access.
        if (_forum != null) {
            return _forum!!
        }
        // The 24dp default size matches the 24-unit viewport, so at default size one path unit
        // maps to one dp.
        _forum = Builder(
            name = "Filled.Forum",
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f,
            autoMirror = false
        ).apply {
            path(fill = SolidColor(Color(0xFF000000))) {
                moveTo(21.0f, 6.0f)
                horizontalLineToRelative(-2.0f)
                verticalLineToRelative(9.0f)
                lineTo(6.0f, 15.0f)
                verticalLineToRelative(2.0f)
                curveToRelative(0.0f, 0.55f, 0.45f, 1.0f, 1.0f, 1.0f)
                horizontalLineToRelative(11.0f)
                lineToRelative(4.0f, 4.0f)
                lineTo(22.0f, 7.0f)
                curveToRelative(0.0f, -0.55f, -0.45f, -1.0f, -1.0f, -1.0f)
                close()
                moveTo(17.0f, 12.0f)
                lineTo(17.0f, 3.0f)
                curveToRelative(0.0f, -0.55f, -0.45f, -1.0f, -1.0f, -1.0f)
                lineTo(3.0f, 2.0f)
                curveToRelative(-0.55f, 0.0f, -1.0f, 0.45f, -1.0f, 1.0f)
                verticalLineToRelative(14.0f)
                lineToRelative(4.0f, -4.0f)
                horizontalLineToRelative(10.0f)
                curveToRelative(0.55f, 0.0f, 1.0f, -0.45f, 1.0f, -1.0f)
                close()
            }
        }.build()
        return _forum!!
    }

/**
 * Backing cache for Icons.Filled.Forum; it stays null until the first read builds the icon.
 */
private var _forum: ImageVector? = null

@Composable
public fun showQuestionItem(
    modifier: Modifier = Modifier,
    resource: QuestionsAndDiscussionResource,
    onClick: (QuestionsAndDiscussionResource) -> Unit,
    onToggleBookmark: (QuestionsAndDiscussionResource) -> Unit,
) {
    val questionItem = resource.questionAndDiscussionItem

    // Both lambdas pass the whole resource rather than just its item, so callers can still see its
    // bookmarked state.
    BookmarkCard(modifier = modifier,
                 title = questionItem.title,
                 tags = questionItem.tags,
                 description = questionItem.description,
                 icon = Icons.Filled.Forum,
                 checked = resource.bookmarked,
                 onClick = { onClick(resource) },
                 onToggleBookmark = { onToggleBookmark(resource) })
}
