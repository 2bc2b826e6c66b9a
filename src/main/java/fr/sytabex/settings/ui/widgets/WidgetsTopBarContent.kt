/*
 * Shows the widget screen's toolbar with its title resource; pressing back finishes the activity.
 */
package fr.sytabex.settings.ui.widgets

import androidx.compose.runtime.Composable
import app.ui.common.ToolbarFromResource
import fr.sytabex.settings.R

@Composable
internal fun WidgetsTopBarContent(
    activity: WidgetsPresentationActivity,
) {
    ToolbarFromResource(
        titleRes = R.string.widget_presentation_activity_title,
        onBack = {
            activity.finish()
        },
    )
}
