/*
 * Moves from signup to the login destination, carrying the typed email as a query argument of the
 * route.
 */
package fr.sytabex.onboarding

import androidx.navigation.NavHostController
import app.navigation.OnboardingScreen as OnBoardingStep

internal class NavigateToLoginWithEmailAction(private val navController: NavHostController) : (String) -> Unit {
    override operator fun invoke(providedEmail: String) {
        OnBoardingStep.FINISH
        // The email is appended to a route string, so it first goes through the activity helper's
        // encodeEmail.
        val encodedEmail = with(OnBoardingActivity.IntentHelper) { providedEmail.encodeEmail() }
        // Matches the "login?email={email}" route declared in OnBoardingNavGraph.
        navController.navigate("login?email=$encodedEmail")
    }
}
