/*
 * Draws the given icon with the label as its content description, for slots that take a composable
 * lambda with no parameters.
 */
package app.changepassword.support

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

internal class LabelContent(private val icon: ImageVector, private val label: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            imageVector = icon,
            contentDescription = label,
        )
    }
}
