/*
 * Shows a confirmation dialog for one alert item, driven by a remembered flag that records whether
 * OK was pressed. While the flag is false, both buttons render; once OK sets it, the confirm slot
 * renders nothing and the dismiss slot shows a progress indicator. Labels come from
 * DeleteDialogSlots, and the OK and Cancel buttons use the semantics blocks so their test tags
 * work as resource ids.
 */
package deletedialog

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.hilt.navigation.compose.hiltViewModel
import app.resources.bookmarks.AlertItemSummary
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import fr.sytabex.alerts.ui.dialogs.delete.DeleteAlertDialogViewModel

@Composable
public fun DeleteAlertDialog(
  modifier: Modifier = Modifier,
  // Resolved from the current ViewModelStoreOwner with the injected factory
  model: DeleteAlertDialogViewModel = hiltViewModel(),
  alertItemSummary: AlertItemSummary,
  alertDeleted: () -> Unit,
  onCancelClick: () -> Unit
) {
  // Uses plain remember, not rememberSaveable, so the flag is lost if the composition is
  // recreated. Structural equality means writing true again triggers no extra recomposition.
  val deletedState: MutableState<Boolean> = remember {
    mutableStateOf(false, structuralEqualityPolicy())
  }
  
  // A back press or outside tap goes to the same callback as Cancel.
  AlertDialog(
    onDismissRequest = onCancelClick, 
    confirmButton = {
      if ((!deletedState.value)) {
        // The flag flips before the delete, so the next recomposition drops the OK button and
        // swaps Cancel for a progress indicator.
        Button(
          onClick = {
            deletedState.value = true
            model.alertService.seekTo(alertItemSummary.alertId)
            alertDeleted()
          },
              modifier = Modifier.semantics(false, OkSemanticsBlock).testTag("okButton"),
              colors = ButtonDefaults.buttonColors(MaterialTheme.colorScheme.error, MaterialTheme.colorScheme.onError),
              content = DeleteDialogSlots.confirmButton
        )
      }
    }, 
    modifier = modifier,
    dismissButton = {
      if ((!deletedState.value)) {
        // Cancel forwards straight to the caller and leaves the flag untouched.
        Button(
          onClick = onCancelClick,
              modifier = Modifier.semantics(false, CancelSemanticsBlock).testTag("cancelButton"),
              content = DeleteDialogSlots.dismissButton
        )
      } else {
        // This has no click handler, and the flag is never reset to false here, so it stays until
        // the caller removes the dialog.
        CircularProgressIndicator()
      }
    }, 
    title = DeleteDialogSlots.titleText,
    text = DeleteDialogSlots.messageText
  )
}
