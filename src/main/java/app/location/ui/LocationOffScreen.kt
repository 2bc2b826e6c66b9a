/*
 * Shows a centred column explaining that location is off, with an icon, a bold message, a note on
 * the issues this causes and a single action button. The showOpenSettings flag chooses which
 * button appears: the OK button, which calls onOk, or the cancel button, which calls onCancel.
 */
package app.location.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.ui.dialogs.DialogComposables.cancelButtonContent
import app.ui.dialogs.DialogComposables.okButtonContent

/**
 * Both callbacks default to null, so a button whose callback is absent still renders but does
 * nothing when tapped.
 */
@Composable
fun LocationOffContent(
    showOpenSettings: Boolean,
    onCancel: (() -> Unit)? = null,
    onOk: (() -> Unit)? = null
) {
    // The 16dp spacing is applied between every child, so no child sets its own padding.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(painter = painterResource(R.drawable.ic_location_off_48dp), contentDescription = "Location off icon")
        Text(
            text = stringResource(R.string.location_off_dialog_message),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.body1
        )
        Text(
            text = stringResource(R.string.disabled_location_issues),
            style = MaterialTheme.typography.body1
        )
        // Only one of the two buttons is shown, and the other's callback is never invoked.
        if (showOpenSettings) {
            TextButton(
                onClick = {
                    onOk?.invoke()
                }, content = okButtonContent
            )
        } else {
            TextButton(
                onClick = {
                    onCancel?.invoke()
                }, content = cancelButtonContent
            )
        }
    }
}
