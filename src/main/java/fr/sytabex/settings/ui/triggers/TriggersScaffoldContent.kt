/*
 * Lays out the trigger screen as a Material 3 scaffold: toolbar on top, body below, with the
 * scaffold's padding passed to the body.
 */
package fr.sytabex.settings.ui.triggers

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable

@Composable
internal fun TriggersScaffoldContent(
    activity: TriggersActivity,
) {
    Scaffold(
        topBar = {
            TriggersTopBarContent(
                activity = activity,
            )
        },
        content = { padding ->
            TriggersBodyContent(
                activity = activity,
                padding = padding,
            )
        },
    )
}
