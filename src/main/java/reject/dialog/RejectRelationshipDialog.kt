/*
 * Compose alert dialog confirming rejection of a relationship: confirm runs the view model's
 * reject use case in the view model scope, and the outcome is routed to onRelationRejected or
 * onError. A remembered busy flag hides both buttons while the request runs, showing a progress
 * indicator in the dismiss slot instead. Dismissing the dialog or pressing cancel calls
 * onCancelClick. The file-level opt-in covers testTagsAsResourceId, which exposes the test tags as
 * resource ids.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package reject.dialog

import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import app.contacts.RejectDaltaVoUseCase
import fr.sytabex.appelles.core.model.users.DaltaVo
import fr.sytabex.contacts.R
import fr.sytabex.contacts.ui.dialogs.reject.RejectRelationshipViewModel
import kotlinx.coroutines.launch

@Composable
fun RejectRelationshipDialog(
    modifier: Modifier = Modifier,
    viewModel: RejectRelationshipViewModel = hiltViewModel(),
    relationship: DaltaVo,
    onRelationRejected: () -> Unit,
    onCancelClick: () -> Unit,
    onError: (Throwable) -> Unit
) {
    // Remembered across recompositions; set true on confirm and back to false on either outcome,
    // and it decides which controls render.
    val busy = remember { mutableStateOf(false) }

    AlertDialog(
        modifier = modifier,
        title = {
            Text(text = stringResource(R.string.confirm))
        },

        text = {
            Text(text = stringResource(R.string.confirm_reject_relationship_desc))
        },
        onDismissRequest = onCancelClick,
        confirmButton = {
            if (!busy.value) {
                // Rendered only while idle, so a second tap cannot start another reject while one
                // is running.
                Button(
                    onClick = {
                        busy.value = true
                        viewModel.viewModelScope.launch {
                            // Launched in viewModelScope, so the call keeps running even if this
                            // dialog leaves composition before it finishes.
                            val outcome = viewModel.rejectDaltaVoUseCase
                                .execute(RejectDaltaVoUseCase.RejectParams(relationship))
                            // fold runs exactly one branch; each clears busy before notifying the
                            // caller, so the buttons return if the dialog stays on screen.
                            outcome.fold(onSuccess = {
                                busy.value = false
                                onRelationRejected()
                            }, onFailure = {
                                busy.value = false
                                onError(it)
                            })
                        }
                    },
                    modifier = Modifier.semantics { testTagsAsResourceId = true }.testTag("okButton"),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error, contentColor = MaterialTheme.colorScheme.onError)
                ) {
                    Text(stringResource(R.string.ok))
                }
            }
        },
        dismissButton = {
            if (!busy.value) {
                Button(
                    onClick = onCancelClick,
                    modifier = Modifier.semantics { testTagsAsResourceId = true }.testTag("cancelButton")
                ) {
                    Text(stringResource(R.string.cancel))
                }
            } else {
                //hide both buttons and show a progress indicator
                CircularProgressIndicator(modifier = Modifier)
            }
        }
    )
}
