/*
 * Navigates straight to the signup route with the email URL-encoded as a query argument, without
 * asking the view model.
 */
package fr.sytabex.onboarding

import androidx.navigation.NavHostController
import fr.sytabex.onboarding.OnBoardingActivity.IntentHelper.encodeEmail

class SignupNavigationAction(
    private val navController: NavHostController
) : (String) -> Unit {
    override fun invoke(providedEmail: String) {
        val route = "signup?email=${providedEmail.encodeEmail()}"
        navController.navigate(route)
    }
}
