package fr.sytabex.sectorresources.ui.helplines

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import app.bookmark.FeatureToggle
import app.bookmark.ResourcesScreenContent

internal class HelpLinesContentLambda(private val activity: HelpLinesActivity) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues, bookmarkFilterOnState: FeatureToggle) {
        // Applies the padding passed in by BookmarksScreen to the whole content.
        val modifier = Modifier.padding(paddingValues)
        // Collected as state, so the title recomposes whenever the sector changes.
        val currentSector = activity.sectorViewModel.sectorState.collectAsState()
        val navigateBack = NavigateBackAction(activity)
        // Starts as the ViewModel's empty list until the repository emits.
        val state = activity.helplinesViewModel.uiState.collectAsState()
        val resources = ResourcesContentLambda(activity)
        ResourcesScreenContent(
            modifier = modifier,
            filterBookmarksOnState = bookmarkFilterOnState.enabled,
            placeHolderImageRecourse = 2131230964,
            screenTitle = currentSector,
            navigateBack = navigateBack,
            resources = state,
            content = { resource -> resources(this, resource) },
        )
    }
}
