/*
 * Renders a tall, primary-coloured card that acts as a button. A cropped image fills the space
 * above a row holding a tinted arrow and the caption. The caller's modifier gets full width, a
 * fixed 250 dp height, the click handler, button semantics and a test tag. The optional
 * description labels both the card's semantics and the main image.
 */
package app.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

@Composable
fun PoiButton(
    modifier: Modifier = Modifier,
    icon: Int,
    buttonText: String,
    contentDescription: String? = null,
    onClick: () -> Unit
) {
    val buttonModifier = modifier
        .fillMaxWidth()
        .height(250.dp)
        .clickable(onClick = onClick)
        .semantics {
            role = Role.Button
            // The semantic description is set only when one is given. With null, the node keeps
            // just the Button role from this block.
            contentDescription?.let { this.contentDescription = it }
        }
        .testTag("homeButtonGallaVio")
    // Content inside the card defaults to onPrimary on a primary background.
    val cardColors = CardDefaults.cardColors(
        contentColor = MaterialTheme.colorScheme.onPrimary,
        containerColor = MaterialTheme.colorScheme.primary,
        disabledContentColor = Color.Unspecified,
        disabledContainerColor = Color.Unspecified,
    )
    Card(modifier = buttonModifier, colors = cardColors) {
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // weight(1f) gives the image all the height left after the bottom row, and Crop fills
            // that area by trimming any overflow.
            Image(
                painter = painterResource(icon),
                contentDescription = contentDescription,
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentScale = ContentScale.Crop,
            )
            // The padding matches the standard button content padding, and the gap between the
            // arrow and the caption comes from a dimension resource.
            Row(
                Modifier.fillMaxWidth().padding(ButtonDefaults.ContentPadding),
                horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.home_button_spacing)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The arrow is decorative: its null description hides it from accessibility, and
                // its onPrimary tint matches the caption.
                Image(
                    painter = painterResource(R.drawable.arrow_down),
                    contentDescription = null,
                    modifier = Modifier.size(48.dp),
                    contentScale = ContentScale.Fit,
                    colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onPrimary),
                )
                Text(buttonText, style = MaterialTheme.typography.titleMedium)
            }
        }
    }
}
