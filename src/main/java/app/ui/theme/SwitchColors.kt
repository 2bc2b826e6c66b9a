package app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwitchColors
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The app's switch colours: a [thumbColor] thumb on the primary track when on, on the outline
 * track when off.
 */
@Composable
fun switchColors(thumbColor: Color): SwitchColors = SwitchDefaults.colors(
    checkedThumbColor = thumbColor,
    checkedTrackColor = MaterialTheme.colorScheme.primary,
    uncheckedThumbColor = thumbColor,
    uncheckedTrackColor = MaterialTheme.colorScheme.outline,
    uncheckedBorderColor = MaterialTheme.colorScheme.outline,
)
