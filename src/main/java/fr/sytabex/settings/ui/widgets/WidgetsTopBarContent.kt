package fr.sytabex.settings.ui.widgets

import androidx.compose.runtime.Composable
import app.ui.common.ToolbarFromResource
import fr.sytabex.settings.R

@Composable
internal fun WidgetsTopBarContent(
    activity: WidgetsPresentationActivity,
) {
    // Back finishes the activity instead of navigating.
    ToolbarFromResource(
        titleResId = R.string.widget_presentation_activity_title,
        onBackPress = {
            activity.finish()
        },
    )
}
