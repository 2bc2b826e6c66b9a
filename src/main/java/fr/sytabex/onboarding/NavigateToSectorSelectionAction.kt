/*
 * Asks the activity's view model to move onboarding to the SECTOR_SELECTION step, so this step
 * goes through the view model rather than the nav controller.
 */
package fr.sytabex.onboarding

import app.navigation.OnboardingScreen as OnBoardingStep

internal class NavigateToSectorSelectionAction(
    private val activity: OnBoardingActivity) : () -> Unit {
    override operator fun invoke() {
        activity.viewModel.navigateTo(OnBoardingStep.SECTOR_SELECTION)    }
}
