package onboarding.permissions

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import fr.sytabex.app_elles.R

/**
 * Explains why the app asks for the location all the time before the system asks for it.
 */
@Composable
internal fun BackgroundLocationRationaleDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm) { Text(stringResource(R.string.ok)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
        title = { Text(stringResource(R.string.permissions_background_location_title)) },
        text = { Text(stringResource(R.string.permissions_background_location_rationale)) },
    )
}
