/*
 * Shows an icon button that calls onBackClick when tapped, with its content supplied by
 * ServiceListComposables.backIconLambda.
 */
package app.tellania.ui

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
fun BackButtonContent(onBackClick: () -> Unit) {
    IconButton(
        onClick = onBackClick,
        content = ServiceListComposables.backIconLambda,
    )
}
