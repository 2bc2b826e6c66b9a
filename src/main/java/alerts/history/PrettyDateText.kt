/*
 * Draws a full-width header row: an event icon, then the date string in headlineSmall, with the
 * string already formatted by the caller. The icon's ImageVector is built from path commands the
 * first time its getter runs. It is then kept in the private eventIcon field, so later headers
 * reuse one instance.
 */
package alerts.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp

@Composable
fun PrettyDateText(
    modifier: Modifier = Modifier,
    prettyDate: String,
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.surfaceVariant,
        contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.content_padding)),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.item_spacing)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is decorative: a null contentDescription keeps it out of accessibility
            // output. The onBackground tint replaces the black fill set on the path.
            Icon(
                imageVector = eventIconBackingField,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onBackground,
            )
            Text(
                text = prettyDate,
                style = MaterialTheme.typography.headlineSmall,
            )
        }
    }
}

// Built on first use, then reused
private val eventIconBackingField: ImageVector
    get() {
        eventIcon?.let { return it }
        val icon = ImageVector.Builder(
            name = "Filled.Event",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            path(
                fill = SolidColor(Color.Black),
            ) {
                // First subpath: a 5-by-5 square from (12,12) to (17,17) in the 24-unit viewport.
                moveTo(17f, 12f)
                horizontalLineToRelative(-5f)
                verticalLineToRelative(5f)
                horizontalLineToRelative(5f)
                verticalLineToRelative(-5f)
                close()
                // Second subpath: the outer outline, spanning x 3 to 21 and y 3 to 21 with rounded
                // corners. Two tabs rise to y 1, at x 6 to 8 and x 16 to 18.
                moveTo(16f, 1f)
                verticalLineToRelative(2f)
                lineTo(8f, 3f)
                lineTo(8f, 1f)
                lineTo(6f, 1f)
                verticalLineToRelative(2f)
                lineTo(5f, 3f)
                curveToRelative(-1.11f, 0f, -1.99f, 0.9f, -1.99f, 2f)
                lineTo(3f, 19f)
                curveToRelative(0f, 1.1f, 0.89f, 2f, 2f, 2f)
                horizontalLineToRelative(14f)
                curveToRelative(1.1f, 0f, 2f, -0.9f, 2f, -2f)
                lineTo(21f, 5f)
                curveToRelative(0f, -1.1f, -0.9f, -2f, -2f, -2f)
                horizontalLineToRelative(-1f)
                lineTo(18f, 1f)
                horizontalLineToRelative(-2f)
                close()
                // Third subpath: the 14-by-11 rectangle from (5,8) to (19,19). It is wound
                // opposite to the outline, so the default non-zero fill leaves it as a hole around
                // the filled square.
                moveTo(19f, 19f)
                lineTo(5f, 19f)
                lineTo(5f, 8f)
                horizontalLineToRelative(14f)
                verticalLineToRelative(11f)
                close()
            }
        }.build()
        // Storing the icon here is what lets the next read take the early return; otherwise every
        // header would rebuild the vector.
        eventIcon = icon
        return icon
    }

private var eventIcon: ImageVector? = null
