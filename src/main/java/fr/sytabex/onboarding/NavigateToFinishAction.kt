/*
 * Ends onboarding by calling openHome on the activity's screen navigator.
 */
package fr.sytabex.onboarding

internal class NavigateToFinishAction(private val activity: OnBoardingActivity) : () -> Unit {
    override operator fun invoke() {
        activity.screensNavigator.openHome()
    }
}
