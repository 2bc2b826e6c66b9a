/*
 * Composable route content showing a finish button whose click asks the view model for the screen
 * after PRESENTATION.
 */
package fr.sytabex.onboarding

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import app.ui.screens.FinishButton

class PresentationContent(
    private val activity: OnBoardingActivity
) {
    @Composable
    operator fun invoke(it: NavBackStackEntry) = FinishButton(
        onFinishClicked = ShowPresentationAction(activity)
    )
}
