/*
 * Draws an elevated, surface-coloured card that works as a clickable icon with an accessibility
 * description; its content comes from elevatedCardContent.
 */
package app.contacts.lists

import androidx.compose.foundation.clickable
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics

@Composable
fun drawClickableIcon(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    contentDescription: String
) {
    val colors = MaterialTheme.colorScheme
    // The click and semantics objects are each remembered against their own input, so recomposing
    // with the same callback and description reuses them; both are appended to the modifier the
    // caller passed.
    ElevatedCard(
        modifier = modifier
            .clickable(onClick = remember(onClick) { ActionWrapper(onClick) })
            .semantics(properties = remember(contentDescription) { ContentDescriptionSemantics(contentDescription) }),
        colors = CardDefaults.cardColors(
            containerColor = colors.surface,
            contentColor = colors.onSurface,
            disabledContainerColor = Color.Unspecified,
            disabledContentColor = Color.Unspecified
        ),
        content = elevatedCardContent
    )
}
