/*
 * Builds the settings UI: a navigation host that starts at "main" and has one destination per
 * settings section, with an email-client error dialog drawn over it. It stores the remembered
 * error state and the nav controller on the activity, so the activity's own code can raise an
 * error or navigate. The dialog reads the error back through the activity and clears it on
 * dismiss.
 */
package fr.sytabex.settings.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.ui.errors.EmailDialog
import externalcontent.ExternalContentSheet
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import sections.SettingsSection

@Composable
fun SettingsScreenContent(
    activity: SettingsActivity
) {
    val errorState =
        remember { mutableStateOf<Throwable?>(null) }
    // Publishing the remembered state on the activity lets code outside this composable set an
    // error, and that change recomposes this screen.
    activity.errorState = errorState

    val navController = rememberNavController()
    // Ties the controller's back stack to the activity's lifecycle before the graph is built.
    navController.setLifecycleOwner(activity)
    activity.navController = navController
    val sectorRoute = SettingsSection.SECTOR.route
    NavHost(navController = navController, startDestination = "main") {
        composable("main") { SettingsContent(activity) }
        composable(sectorRoute) { SettingsDialogContent(navController) }
        composable(SettingsSection.SOCIAL.route) {
            ExternalContentSection(
                activity,
                navController
            )
        }
        composable(SettingsSection.PRIVACY.route) {
            ExternalContentPanel(
                activity,
                navController
            )
        }
        composable(SettingsSection.LEGAL.route) {
            ExternalContentSheet(
                service = activity.externalContentService,
                onDismiss = ControllerDismissAction(navController),
                onRouteRequested = SettingsRouteDispatcher(activity)
            )
        }
    }

    // Errors ->
    // Email dialog
    val currentError = activity.errorState.value
    if (currentError != null) {
        // Only NoEmailClientApp shows a dialog; any other error stays in state with no UI until
        // something resets it.
        when (currentError) {
            is AppEllesDomainErrors.NoEmailClientApp -> EmailDialog(
                onDismissRequest = {
                    activity.errorState.value = null
                }
            )
            else -> {
                // NOP
            }
        }
    }
    // <- Errors
}
