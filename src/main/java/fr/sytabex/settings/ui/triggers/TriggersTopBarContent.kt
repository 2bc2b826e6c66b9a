/*
 * Shows the trigger screen's toolbar with its title resource; pressing back finishes the activity.
 */
package fr.sytabex.settings.ui.triggers

import androidx.compose.runtime.Composable
import app.ui.common.ToolbarFromResource
import fr.sytabex.settings.R

@Composable
internal fun TriggersTopBarContent(
    activity: TriggersActivity,
) {
    ToolbarFromResource(
        titleRes = R.string.alert_trigger_activity_title,
        onBack = {
            activity.finish()
        },
    )
}
