/*
 * Asks the user to confirm removing the beacon, and resets the beacon state before closing. The
 * confirm button runs three steps in order: it sets the store's address to null, asks the service
 * toggle to disable the beacon service, then clears the store. Only after those steps does it call
 * onDismiss. Cancel and an outside dismissal only call onDismiss.
 */
package app.location.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.hilt.navigation.compose.hiltViewModel
import app.beacon2.BeaconServiceToggle
import fr.sytabex.appelles.beacon.ui.BeaconViewModel

/**
 * The model defaults to one supplied by Hilt, so callers pass one only to substitute it.
 */
@Composable
fun BeaconDialog(
  modifier: Modifier = Modifier,
  model: BeaconViewModel = hiltViewModel(),
  onDismiss: () -> Unit,
) = AlertDialog(
  modifier = modifier,
  title = BeaconScreenContent.dialogTitle,
  text = BeaconScreenContent.dialogText,
  onDismissRequest = onDismiss,
  confirmButton = {
    Button(
      modifier =
        Modifier.semantics(mergeDescendants = false) {
            // Marks the node as a button for accessibility and tags it okButton so UI tests can
            // find it.
            this.role = Role.Button
          }
          .testTag("okButton"),
      colors =
        ButtonDefaults.buttonColors(
          containerColor = MaterialTheme.colorScheme.error,
          contentColor = MaterialTheme.colorScheme.onError,
        ),
      onClick = {
        model.beaconStore.setAddress(null)
        model.beaconServiceToggle.execute(BeaconServiceToggle.Params(enable = false))
        model.beaconStore.clear()
        onDismiss()
      },
      content = BeaconScreenContent.okButtonContent,
    )
  },
  dismissButton = {
    Button(
      modifier =
        Modifier.semantics(mergeDescendants = false) {
            // The cancelButton tag lets UI tests find the dismiss button apart from the confirm
            // one.
            this.role = Role.Button
          }
          .testTag("cancelButton"),
      onClick = onDismiss,
      content = BeaconScreenContent.cancelButtonContent,
    )
  },
)
