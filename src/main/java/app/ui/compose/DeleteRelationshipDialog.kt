/*
 * Shows a confirmation dialog for deleting a relationship and, on confirm, runs the deletion in
 * the view model's coroutine scope. A local loading flag hides both buttons once confirm is
 * pressed and puts a progress indicator in the dismiss slot. DeleteRelationshipRequestCoroutine
 * passes the outcome to onRelationDeleted or onError.
 */
package app.ui.compose

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.viewModelScope
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.launch

import fr.sytabex.appelles.core.model.users.DaltaVo
import fr.sytabex.contacts.ui.dialogs.delete.DeleteRelationshipViewModel

/**
 * Callers supply the relationship and the three callbacks, and the view model defaults to the one
 * obtained through hiltViewModel().
 */
@Composable
fun DeleteRelationshipDialog(
  modifier: Modifier = Modifier,
  model: DeleteRelationshipViewModel = (hiltViewModel()),
  relationship: DaltaVo,
  onRelationDeleted: () -> Unit,
  onCancelClick: () -> Unit,
  onError: (Throwable) -> Unit,
) {
  // The flag is held with remember so it survives recomposition. Once it is set to true, neither
  // button is drawn, so a second tap cannot launch a second delete.
  val loadingState = remember { mutableStateOf(false) }

  // Dismissing outside the dialog still calls onCancelClick, even while a delete is in progress.
  AlertDialog(
    modifier = modifier,
    onDismissRequest = onCancelClick,
    title = DialogButtonComposables.labelContentOne,
    text = DialogButtonComposables.labelContentTwo,

    confirmButton = {
      if (!loadingState.value)
        Button(
          modifier = Modifier.semantics(properties = SemanticsConfigLambda).testTag("okButton"),
          colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.error,
            contentColor = MaterialTheme.colorScheme.onError
          ),
          content = DialogButtonComposables.primaryButtonContent,
          onClick = {
            loadingState.value = true
            model.viewModelScope.launch { DeleteRelationshipRequestCoroutine(model, relationship, onError, onRelationDeleted) }
          }
        )
    },
    dismissButton = {
      if (!loadingState.value)
        Button(
          modifier = Modifier.semantics(properties = SemanticsConfigLambda).testTag("cancelButton"),
          content = DialogButtonComposables.secondaryButtonContent,
          onClick = onCancelClick
        )
      else
        CircularProgressIndicator()
    }
  )
}
