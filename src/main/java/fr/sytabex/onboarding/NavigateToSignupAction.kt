/*
 * Serves as the signup screen's success callback and asks the activity's view model to move to the
 * SIGNUP onboarding step.
 */
package fr.sytabex.onboarding

import app.navigation.OnboardingScreen as OnBoardingStep

internal class NavigateToSignupAction(private val activity: OnBoardingActivity) : () -> Unit {
    override operator fun invoke() {
        activity.viewModel.navigateTo(OnBoardingStep.SIGNUP)
    }
}
