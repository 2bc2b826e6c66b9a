/*
 * Reports PERMISSIONS as the current step; the following screen arrives through the view model's
 * screenChannel.
 */
package fr.sytabex.onboarding

import app.navigation.OnboardingScreen as ScreenInstruction

class ShowPermissionsAction(
    private val activity: OnBoardingActivity
) : () -> Unit {
    override fun invoke() {
        activity.viewModel.fetchScreenInstructions(ScreenInstruction.PERMISSIONS)
    }
}
