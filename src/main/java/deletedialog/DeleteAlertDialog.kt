package deletedialog

import C2.J_2
import F0.H1_2
import V.A0_2
import V.G_2
import V.h_2
import V.v_2
import V.z_2
import X.l0_2
import X.s1_2
import app.resources.bookmarks.AlertItemSummary
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.e_2
import androidx.compose.ui.semantics.AppendedSemanticsElement
import androidx.lifecycle.l_2
import fr.sytabex.alerts.ui.dialogs.delete.DeleteAlertDialogViewModel

@Composable
public fun DeleteAlertDialog(
  modifier: e_2 = e_2.a_2.b,
  // Resolved from the current ViewModelStoreOwner with the injected factory
  model: DeleteAlertDialogViewModel = run {
    // Throws IllegalStateException when no ViewModelStoreOwner is in scope.
    val owner = checkNotNull(d2.a_2.a()) {
      "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }
    val factory = X1.a_2.a(owner)
    // Owners that are not l_2 fall back to c2.a_2.a_3.b extras.
    val extras = if (owner is l_2) owner.defaultViewModelCreationExtras else c2.a_2.a_3.b
    d2.b_2.a(DeleteAlertDialogViewModel::class.java, owner, factory, extras) as DeleteAlertDialogViewModel
  },
  alertItemSummary: AlertItemSummary,
  alertDeleted: () -> Unit,
  onCancelClick: () -> Unit
) {
  // Survives recomposition only; a recreated composition starts undeleted again.
  val deletedState: l0_2<Boolean> = remember {
    J_2.u(false, s1_2.a)
  }
  
  // Dismissing the dialog reports a cancel, not a delete.
  h_2.a(
    onDismissRequest = onCancelClick, 
    confirmButton = {
      if ((!deletedState.value)) {
        // The flag flips before the delete, so the next recomposition drops the OK button and
        // swaps Cancel for A0_2.a().
        z_2.a(
          onClick = {
            deletedState.value = true
            model.alertService.deleteAlert(alertItemSummary.alertId)
            alertDeleted()
          },
              modifier = H1_2.a(AppendedSemanticsElement(OkSemanticsBlock, false), "okButton"),
              colors = v_2.b(G_2.a_5.current.w, G_2.a_5.current.x),
              content = DeleteDialogSlots.confirmButton
        )
      }
    }, 
    modifier = modifier,
    dismissButton = {
      if ((!deletedState.value)) {
        z_2.a(
          onClick = onCancelClick,
              modifier = H1_2.a(AppendedSemanticsElement(CancelSemanticsBlock, false), "cancelButton"),
              content = DeleteDialogSlots.dismissButton
        )
      } else {
        A0_2.a()
      }
    }, 
    title = DeleteDialogSlots.titleText,
    text = DeleteDialogSlots.messageText
  )
}
