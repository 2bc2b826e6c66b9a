/*
 * Renders the sector selection destination by showing SectorSelectorRoute, with
 * NavigateToSectorSelectionAction as its next callback; that callback asks the view model for the
 * SECTOR_SELECTION step.
 */
package fr.sytabex.onboarding

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.sector.ui.SectorSelectorRoute

internal class SectorSelectionScreenContent(private val activity: OnBoardingActivity) {
    @Composable
    operator fun invoke(it: NavBackStackEntry) {
        SectorSelectorRoute(
            onNext = NavigateToSectorSelectionAction(activity)
        )
    }
}
