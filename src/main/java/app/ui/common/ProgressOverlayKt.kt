package app.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fr.sytabex.app_elles.R

@Composable
fun ProgressOverlay(
    modifier: Modifier = Modifier,
) {
    // Supplies the fixed overlay spinner and text resources.
    Header(
        modifier = modifier,
        spinner = R.drawable.loading_overlay_spinner,
        loadingText = R.string.loading_overlay_text,
    )
}
