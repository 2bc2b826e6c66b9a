/*
 * Draws a tag's text on a small rounded surface in the secondary-container colours.
 */
package app.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A resource's theme tag as a small rounded label.
 */
@Composable
fun TagChip(text: String, modifier: Modifier = Modifier) {
    // contentColor sets the default colour of the Text inside.
    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.small,
        color = MaterialTheme.colorScheme.secondaryContainer,
        contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
    ) {
        // The padding sits inside the Surface, so the background extends around the text.
        Text(text = text, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp))
    }
}
