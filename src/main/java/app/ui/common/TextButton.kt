/*
 * Draws a 72dp-high rounded Material button whose content is a 48dp icon followed by a text label
 * in a full-width row. The caller's modifier comes before the fixed height and semantics. The
 * colors argument styles the button, and the optional ColorFilter tints only the icon.
 */
package app.ui.common

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.R

@Composable
fun TextButton(
    modifier: Modifier = Modifier,
    @DrawableRes iconRes: Int,
    text: String,
    onClick: () -> Unit,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    contentDescription: String? = null,
    colorFilter: ColorFilter? = null,
) {
    // RoundedCornerShape(16) takes an Int percent, so on a 72dp-high button the corners have a
    // radius of about 11.5dp. mergeDescendants is true, so the icon and label are read as one
    // node; contentDescription is set only when non-null.
    Button(
        onClick = onClick,
        modifier = modifier
            .height(72.dp)
            .semantics(true) { contentDescription?.let { this.contentDescription = it } },
        shape = RoundedCornerShape(16),
        colors = colors,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.button_content_spacing)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The description is null because the button's merged semantics describe it;
            // ContentScale.Fit keeps the drawable's aspect ratio inside the 48dp square.
            Image(
                painter = painterResource(id = iconRes),
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                contentScale = ContentScale.Fit,
                colorFilter = colorFilter
            )

            Text(
                text = text,
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}
