/*
 * Builds the root of the onboarding UI from a remembered error state, a nav controller stored on
 * the activity, a back handler, and a NavHost whose graph comes from OnBoardingNavGraph. Screens
 * write failures into the shared error state. This composable shows a dialog for the one error
 * type it recognises.
 */
package fr.sytabex.onboarding

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import app.ui.errors.EmailDialog
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors

@Composable
internal fun OnBoardingContent(
    activity: OnBoardingActivity,
) {
    // Remembered so a reported error survives recomposition; destinations write into it and
    // ClearErrorAction resets it.
    val errorState = remember { mutableStateOf<Throwable?>(null) }
    val navController = rememberNavController()
    navController.setLifecycleOwner(activity)
    // Stored on the activity so code outside composition can navigate. It is reassigned on each
    // recomposition, always with the same remembered controller.
    activity.navController = navController
    // Enabled unconditionally, so every back press runs FinishActivityAction instead of popping
    // the NavHost back stack.
    BackHandler(
        enabled = true,
        onBack = FinishActivityAction(activity)
    )
    NavHost(
        navController = navController,
        startDestination = "start",
        builder = OnBoardingNavGraph(activity, errorState, navController)
    )
    val error = errorState.value
    if (error != null) {
        // Only NoEmailClientApp has a dialog, and any other error produces no UI here.
        when (error) {
            is AppEllesDomainErrors.NoEmailClientApp -> {
                EmailDialog(onDismissRequest = ClearErrorAction(errorState))
            }
        }
    }
}
