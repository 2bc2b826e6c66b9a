/*
 * Shows a dialog with the location permission rationale text; its confirm button launches the
 * multiple-permission request again, and its dismiss button calls onDismiss.
 */
package components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import fr.sytabex.app_elles.R

/**
 * Tells why the screen asks for the permissions again; "Allow" asks the system, "Not now"
 * calls [onDismiss].
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun PermissionRationale(permissionsState: MultiplePermissionsState, onDismiss: () -> Unit) {
    // Back and outside taps also go to onDismiss, so they act like Not now. The Allow button does
    // not hide the dialog; the caller has to stop showing it.
    AlertDialog(
        onDismissRequest = onDismiss,
        text = { Text(stringResource(R.string.map_location_permission_rationale)) },
        confirmButton = {
            TextButton(onClick = { permissionsState.launchMultiplePermissionRequest() }) {
                Text(stringResource(R.string.map_location_permission_allow))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.map_location_permission_not_now)) } },
    )
}
