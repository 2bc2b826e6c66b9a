package app.contacts.lists

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Clickable icon button.
 * @param modifier Modifier for icon styling
 * @param onClick Click handler
 */
@Composable
fun ClickableIcon(
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The icon content is always LabelsIcon; callers choose only the modifier and click handler.
    IconButton(
        onClick = onClick,
        modifier = modifier,
        content = { LabelsIcon() }
    )
}
