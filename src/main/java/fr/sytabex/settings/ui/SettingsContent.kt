/*
 * Shows the main settings screen; its route requests go to the activity's onOpenRoute and back
 * finishes the activity.
 */
package fr.sytabex.settings.ui

import androidx.compose.runtime.Composable
import settings.main.SettingsScreen as PreferencesScreen

@Composable
internal fun SettingsContent(activity: SettingsActivity) {
    PreferencesScreen(
        externalContentService = activity.externalContentService,
        onOpenRoute = SettingsRouteHandler(activity),
        onBack = FinishSettingsAction(activity),
    )
}
