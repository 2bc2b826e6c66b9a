/*
 * Draws the filled active-notification icon, tinted with the ongoing-alert border colour and
 * described by the ongoing-alert string for accessibility services.
 */
package widgets

import androidx.compose.foundation.clickable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import app.R

/** The mark of an alert still in progress; a tap opens it. */
@Composable
fun OngoingAlertIcon(modifier: Modifier = Modifier, onClick: () -> Unit) {
    // clickable is added after the caller's modifier, so the caller's size and padding still apply
    // and the tap area is the icon's own.
    Icon(
        imageVector = Icons.Filled.NotificationsActive,
        contentDescription = stringResource(R.string.alert_ongoing),
        modifier = modifier.clickable(onClick = onClick),
        tint = colorResource(R.color.ongoing_alert_border),
    )
}
