/*
 * Renders the login destination by reading the optional email route argument and handing it to
 * LoginScreen, with callbacks for success, support email requests and switching to signup. The
 * error state and nav controller come from OnBoardingNavGraph and are shared with the other
 * destinations.
 */
package fr.sytabex.onboarding

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import login.LoginScreen

internal class LoginScreenContent(
    private val activity: OnBoardingActivity,
    private val errorState: MutableState<Throwable?>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(backStackEntry: NavBackStackEntry) {
        // Either the arguments bundle or the email key may be absent, and orEmpty turns both cases
        // into an empty string, so LoginScreen never receives null.
        val email = backStackEntry.arguments?.getString("email").orEmpty()

        LoginScreen(
            providedEmail = email,
            onSuccess = LoginAction(activity),
            onEmailToSupportRequested = ErrorCheckAction(activity, errorState),
            onSignUpRequested = SignupNavigationAction(navController)
        )
    }
}
