/*
 * Renders the finish destination and passes NavigateToFinishAction as its next callback, which
 * asks the activity's screen navigator to open the home screen.
 */
package fr.sytabex.onboarding

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.onboarding.finish.FinishScreen

internal class FinishScreenContent(private val activity: OnBoardingActivity) {
    @Composable
    operator fun invoke(it: NavBackStackEntry) {

        FinishScreen(onNext = NavigateToFinishAction(activity))
    }
}
