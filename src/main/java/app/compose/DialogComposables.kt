/*
 * Provides reusable dialog slot bodies: an alert icon for the content and a localized done label
 * for the button.
 */
package app.compose

import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import icons.R_drawable

object DialogComposables {

    val contentLambda = @Composable {
        // A null contentDescription marks the icon as decorative.
        Icon(imageVector = R_drawable.ic_alert_circle_24(), contentDescription = null)
    }

    val buttonLambda = @Composable {
        Text(text = stringResource(R.string.done))
    }
}
