/*
 * Builds the body of the helplines screen inside the scaffold's padding. It feeds
 * BookmarkedResourcesList the current sector and the helplines list, both collected as Compose
 * state from the activity's view models. ResourcesContentLambda draws each list item, and the
 * change-sector action goes to NavigateBackAction.
 */
package fr.sytabex.sectorresources.ui.helplines

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import app.R
import app.bookmark.FeatureToggle
import app.bookmark.BookmarkedResourcesList

internal class HelpLinesContentLambda(private val activity: HelpLinesActivity) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues, bookmarkFilterOnState: FeatureToggle) {
        val modifier = Modifier.padding(paddingValues)
        val currentSector = activity.sectorViewModel.sectorState.collectAsState()
        val navigateBack = NavigateBackAction(activity)
        // Collecting as state makes the list recompose whenever the view model's flow emits.
        val state = activity.helplinesViewModel.uiState.collectAsState()
        val resources = ResourcesContentLambda(activity)
        BookmarkedResourcesList(
            modifier = modifier,
            bookmarksFilterOn = bookmarkFilterOnState.enabled,
            iconRes = R.drawable.helplines_placeholder,
            sector = currentSector,
            onChangeSectorClick = navigateBack,
            resources = state,
            resourceItem = { resource -> resources(this, resource) },
        )
    }
}
