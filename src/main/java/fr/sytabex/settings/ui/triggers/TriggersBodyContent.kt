/*
 * Renders the trigger modes screen inside the scaffold padding and sends its widget and accessory
 * clicks to the activity's navigator.
 */
package fr.sytabex.settings.ui.triggers

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.triggermode.TriggerModesScreen

@Composable
internal fun TriggersBodyContent(
    activity: TriggersActivity,
    padding: PaddingValues,
) {
    // The navigator is read inside the click lambdas, at click time, not during composition.
    TriggerModesScreen(
        modifier = Modifier.padding(padding),
        onWidgetsClick = {
            activity.screensNavigator.openWidgets()
        },
        onAccessoriesClick = {
            activity.screensNavigator.openAccessories()
        },
    )
}
