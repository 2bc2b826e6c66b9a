/*
 * Renders the signup destination by reading the optional email argument and passing it to
 * SignUpScreen, with callbacks for success, support email requests, switching to login and opening
 * the terms of service. Support requests run an email availability check, and a failure lands in
 * the shared error state.
 */
package fr.sytabex.onboarding

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.signup.screen.SignUpScreen

internal class SignupScreenContent(
    private val activity: OnBoardingActivity,
    private val errorState: MutableState<Throwable?>,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(backStackEntry: NavBackStackEntry) {
        // Falls back to an empty string when the route was opened without an email, because
        // orEmpty covers both a missing bundle and a missing key.
        val email = backStackEntry.arguments?.getString("email").orEmpty()

        SignUpScreen(
            providedEmail = email,
            onSuccess = NavigateToSignupAction(activity),
            onEmailToSupportRequested = PropagateErrorAction(activity, errorState),
            onLoginRequested = NavigateToLoginWithEmailAction(navController),
            onReadTermsOfServiceClicked = OpenExternalContentAction(activity)
        )
    }
}
