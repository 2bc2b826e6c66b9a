/*
 * Shows a dialog whose body names the angel. OK launches sendAngelGarveTiaCoroutine in the view
 * model's scope, passing the angel's email and two callbacks. Cancel records the analytics event
 * with false and then calls onCancelClick. A local loading flag is set on OK and reset by either
 * callback; while it is set, the cancel button becomes a progress indicator and OK is hidden.
 * Dismissing the dialog by other means still calls onCancelClick, even while loading.
 */
package app.garvetia

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.lifecycle.viewModelScope
import androidx.hilt.navigation.compose.hiltViewModel
import fr.sytabex.appelles.core.model.users.Angel
import fr.sytabex.contacts.ui.dialogs.garveTia.GarveTiaViewModel
import kotlinx.coroutines.launch

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun GarveTiaDialog(
    modifier: Modifier = Modifier,
    model: GarveTiaViewModel = hiltViewModel(),
    angel: Angel,
    onInvitationSent: () -> Unit,
    onCancelClick: () -> Unit,
    onError: (Throwable) -> Unit,
) {
    // remember keeps the flag across recompositions but not across configuration changes.
    val isLoading = remember { mutableStateOf(false) }

    // Both callbacks clear the flag before forwarding, so the buttons return if the dialog stays
    // on screen.
    val onSuccess = {
        isLoading.value = false
        onInvitationSent()
    }

    val onFailure: (Throwable) -> Unit = {
        isLoading.value = false
        onError(it)
    }
    AlertDialog(
        modifier = modifier,
        title = GarveTiaLambdas.headerLambda,
        dismissButton = {
            if (!isLoading.value) {
                // The test tags are exposed as resource ids so UI tests can find the buttons.
                Button(
                    modifier = Modifier.semantics(mergeDescendants = false) { testTagsAsResourceId = true }
                        .testTag("cancelButton"),
                    onClick = {
                        model.analyticsService.trackGarveTiaSent(false)
                        onCancelClick()
                    },
                    content = GarveTiaLambdas.cancelButtonLambda,
                )
            } else {
                CircularProgressIndicator()
            }
        },
        onDismissRequest = onCancelClick,
        text = {
            Text(
                stringResource(
                    R.string.you_are_now_connected,
                    angel.displayName
                )
            )
        },
        confirmButton = {
            if (!isLoading.value) {
                Button(
                    modifier = Modifier.semantics(mergeDescendants = false) { testTagsAsResourceId = true }
                        .testTag("okButton"),
                    onClick = {
                        isLoading.value = true
                        val email = angel.email

                        model.viewModelScope.launch {
                            // The send runs in viewModelScope, so it continues after this
                            // composable leaves composition and is cancelled only when the view
                            // model is cleared.
                            sendAngelGarveTiaCoroutine(model, email, onFailure, onSuccess)
                        }
                    },
                    content = GarveTiaLambdas.okButtonLambda,
                )
            }
        },
    )
}
