/*
 * Draws a bold text label inside a card tinted from a single color. The text uses that color
 * unchanged, and the background uses a translucent copy of it. The card only reacts to taps when
 * an onClick is given.
 */
package app.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.isSystemInDarkTheme

@Composable
fun TextCard(
    modifier: Modifier = Modifier,
    text: String,
    color: Color = MaterialTheme.colorScheme.primary,
    onClick: (() -> Unit)? = null
) {
    // When onClick is null, clickable is disabled, so taps do nothing. The container's alpha is
    // 0.25 in dark theme and 0.1 otherwise.
    Card(
        modifier = modifier
            .padding(horizontal = 4.dp)
            .clickable(onClick != null) { onClick?.invoke() },
        colors = CardColors(
            containerColor = color.copy(alpha = if (isSystemInDarkTheme()) 0.25f else 0.1f), contentColor = color,
            disabledContainerColor = Color.Unspecified, disabledContentColor = Color.Unspecified
        )
    ) {
        Text(text, modifier = Modifier.padding(6.dp), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
    }
}
