/*
 * Ignores the event it receives and reports LOGIN as the current step, so the view model emits the
 * screen after it.
 */
package fr.sytabex.onboarding

import app.navigation.OnboardingScreen as ScreenInstruction
import app.onboarding.OnboardingDestination as OnboardingEvent

class LoginAction(
    private val activity: OnBoardingActivity
) : (OnboardingEvent) -> Unit {
    override fun invoke(it: OnboardingEvent) {
        activity.viewModel.fetchScreenInstructions(ScreenInstruction.LOGIN)
    }
}
