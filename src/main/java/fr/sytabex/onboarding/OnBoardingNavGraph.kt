/*
 * Declares the onboarding destinations for the NavHost: start, presentation, permissions, login,
 * signup, sector selection and finish. Each route builds a fresh content wrapper and invokes it
 * with the back stack entry. The login and signup wrappers also receive the shared error state and
 * nav controller, so they can report failures and switch between each other.
 */
package fr.sytabex.onboarding

import androidx.compose.runtime.MutableState
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

internal class OnBoardingNavGraph(
    private val activity: OnBoardingActivity,
    private val errorState: MutableState<Throwable?>,
    private val navController: NavHostController
) : (NavGraphBuilder) -> Unit {

    override fun invoke(navNavGraphBuilder: NavGraphBuilder) {

        // This is the NavHost's start destination, and it renders no content.
        navNavGraphBuilder.composable(route = "start") {
        }

        navNavGraphBuilder.composable(route = "presentation") {
            PresentationContent(activity).invoke(it)
        }

        navNavGraphBuilder.composable("permissions") {
            PermissionsContent(activity).invoke(it)
        }

        // Email is an optional query argument, so "login" can be opened with or without it;
        // NavigateToLoginWithEmailAction supplies it when leaving signup.
        navNavGraphBuilder.composable(
            "login?email={email}",
            arguments = listOf(navArgument("email", EmailNavArgBuilder))
        ) {
            // A new wrapper is created each time this destination composes, and it keeps no state
            // of its own beyond the references it receives.
            LoginScreenContent(
                activity,
                errorState,
                navController
            ).invoke(it)
        }

        // Uses the same optional email argument as login, configured by EmailNavArgumentConfig as
        // a string that defaults to empty.
        navNavGraphBuilder.composable(
            "signup?email={email}",
            arguments = listOf(navArgument("email", EmailNavArgumentConfig))
        ) {
            SignupScreenContent(
                activity,
                errorState,
                navController
            ).invoke(it)
        }

        navNavGraphBuilder.composable(
            "sector_selection",
        ) {
            SectorSelectionScreenContent(activity).invoke(it)
        }

        navNavGraphBuilder.composable("finish") {
            FinishScreenContent(activity).invoke(it)
        }
    }
}
