/*
 * Reports PRESENTATION as the current step, so the view model emits whichever screen follows it.
 */
package fr.sytabex.onboarding

import app.navigation.OnboardingScreen as ScreenInstruction

class ShowPresentationAction(
    private val activity: OnBoardingActivity
) : () -> Unit {
    override fun invoke() {
        activity.viewModel.fetchScreenInstructions(ScreenInstruction.PRESENTATION)
    }
}
