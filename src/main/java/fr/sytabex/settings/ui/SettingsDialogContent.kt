/*
 * Shows the sector selector inside settings navigation: finishing pops the back stack, and back
 * does nothing.
 */
package fr.sytabex.settings.ui

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import app.sector.ui.SectorSelectorRoute

@Composable
internal fun SettingsDialogContent(host: NavHostController) {
    SectorSelectorRoute(
        onNext = ControllerPopAction(host),
        onBack = NoopSettingsAction,
    )
}
