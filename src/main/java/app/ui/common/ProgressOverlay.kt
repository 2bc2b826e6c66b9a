/*
 * Shows the shared Header with the loading spinner icon and loading text, passing the caller's
 * modifier through unchanged.
 */
package app.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fr.sytabex.app_elles.R

@Composable
fun ProgressOverlay(
    modifier: Modifier = Modifier,
) {
    Header(
        modifier = modifier,
        iconRes = R.drawable.loading_overlay_spinner,
        contentDescriptionRes = R.string.loading_overlay_text,
    )
}
