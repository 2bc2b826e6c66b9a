/*
 * Lays out the widget presentation screen as a Material 3 scaffold, toolbar on top and body below,
 * with the scaffold's padding handed to the body.
 */
package fr.sytabex.settings.ui.widgets

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable

@Composable
internal fun WidgetsScaffoldContent(
    activity: WidgetsPresentationActivity,
) {
    Scaffold(
        topBar = {
            WidgetsTopBarContent(
                activity = activity,
            )
        },
        content = { padding ->
            WidgetsBodyContent(
                activity = activity,
                padding = padding,
            )
        },
    )
}
