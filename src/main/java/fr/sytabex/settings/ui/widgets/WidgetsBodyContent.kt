/*
 * Fills the widgets screen body with a surface that holds the widget list.
 */
package fr.sytabex.settings.ui.widgets

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun WidgetsBodyContent(
    activity: WidgetsPresentationActivity,
    padding: PaddingValues,
) {
    // fillMaxSize comes before padding, so the surface spans the screen and the scaffold padding
    // insets only its content.
    Surface(
        modifier = Modifier.fillMaxSize().padding(padding),
    ) {
        WidgetsListContent(
            activity = activity,
        )
    }
}
