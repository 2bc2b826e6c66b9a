/*
 * Shows the privacy screen with the activity's external content service. Back pops the host's
 * navigation stack, and route requests go to the activity's onOpenRoute.
 */
package fr.sytabex.settings.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import app.privacy.ui.PrivacyScreen

@Composable
internal fun ExternalContentPanel(
    activity: SettingsActivity,
    host: NavHostController,
) {
    PrivacyScreen(
        externalContentService = activity.externalContentService,
        onBack = ControllerCloseAction(host),
        onOpenRoute = SettingsRouteOpener(activity),
    )
}
