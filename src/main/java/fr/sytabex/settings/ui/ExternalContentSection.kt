/*
 * Shows the social links screen using the activity's external content service, with back popping
 * the host's navigation stack.
 */
package fr.sytabex.settings.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import app.social.SocialLinksScreen

@Composable
internal fun ExternalContentSection(
    activity: SettingsActivity,
    host: NavHostController,
) {
    SocialLinksScreen(
        externalContentService = activity.externalContentService,
        onBack = ControllerResetAction(host),
    )
}
