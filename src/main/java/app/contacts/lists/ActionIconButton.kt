/*
 * Draws an icon button whose content is the shared add-contact icon lambda, and passes taps to the
 * caller's callback.
 */
package app.contacts.lists

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun showActionIcon(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    IconButton(
        onClick = onClick,
        modifier = modifier,
        content = IconRowLambdas.iconRowLambda
    )
}
