/*
 * Composes the screen frame: a titled BookmarksScreen whose back button finishes the activity,
 * whose filter-toggle callback only logs to analytics, and whose content slot passes padding and
 * filter state to HelpLinesContentLambda.
 */
package fr.sytabex.sectorresources.ui.helplines

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.R
import app.bookmark.BookmarksScreen

internal class HelpLinesScaffoldLambda(private val activity: HelpLinesActivity) {
    @Composable
    operator fun invoke() = BookmarksScreen(
        title = stringResource(R.string.helplines_title),
        onBackNavigationClick = FinishReference(activity),
        onToggleFilterBookmarks = ToggleFilterBookmarksReference(activity),
        content = { paddingValues, bookmarkFilterOnState ->
            HelpLinesContentLambda(activity)(paddingValues, bookmarkFilterOnState)
        }
    )
}
