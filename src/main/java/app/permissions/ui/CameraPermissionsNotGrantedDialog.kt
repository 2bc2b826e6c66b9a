/*
 * Asks for the camera permissions held in an Accompanist MultiplePermissionsState. When a
 * rationale is due it shows a dialog whose OK button relaunches the request; otherwise it launches
 * the request at once. Either path then calls onDismiss so the caller can stop showing it.
 */
package app.permissions.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun CameraPermissionsNotGrantedDialog(
  modifier: Modifier = Modifier,
  permissionsState: MultiplePermissionsState,
  onDismiss: () -> Unit
) {
  // onDismiss runs during composition once every permission is granted, and the function does not
  // return, so the checks below still run.
  if (permissionsState.allPermissionsGranted) {
    onDismiss()
  }
  // Cancel only calls onDismiss, while OK calls launchMultiplePermissionRequest before onDismiss.
  if (permissionsState.shouldShowRationale) {
    AlertDialog(
      onDismissRequest = onDismiss,

      confirmButton = {
        TextButton(
          onClick = {
            permissionsState.launchMultiplePermissionRequest()
            onDismiss()
          },
          modifier = Modifier
            .semantics(properties = OkButtonSemantics())
            .testTag("okSendEmailButton"),
          content = DialogButtons.OkButtonLabel
        )
      },

      dismissButton = {
        TextButton(
          onClick = onDismiss,
          modifier = Modifier
            .semantics(properties = CancelButtonSemantics())
            .testTag("cancelButton"),
          content = DialogButtons.CancelButtonLabel
        )
      },

      title = DialogButtons.DialogTitle,
      text = DialogButtons.DialogText,

      modifier = modifier
    )
  } else {
    // Without the dialog, request the permissions right away and close
    LaunchedEffect(permissionsState) {
      // Keyed on permissionsState, so the request runs once per state object, not on every
      // recomposition.
      permissionsState.launchMultiplePermissionRequest()
      onDismiss()
    }
  }
}
