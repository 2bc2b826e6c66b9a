/*
 * Builds the password-reset request dialog in two layers: a stateless form drawn from State
 * values, and a wrapper that binds those states to the view model. The wrapper seeds the model's
 * email, collects its email, validity and loading flows, and routes edits to onEmailChanged.
 * Pressing send reads the current email and launches requestNewPassword in the model's scope, with
 * onError and an action that hands the email to onSuccess.
 */
package app.ui.resetpassword

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import app.ui.common.EmailTextField
import fr.sytabex.password.ui.dialogs.reset.RequestNewPasswordViewModel
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The form takes State holders, so each .value is read inside the dialog's own content slots.
 */
@Composable
fun RequestNewPasswordForm(
    modifier: Modifier = Modifier,
    email: State<String>,
    isEmailValid: State<Boolean>,
    isLoading: State<Boolean>,
    onEmailChanged: (String) -> Unit,
    onNewPasswordRequested: (String) -> Unit,
    onDismissRequest: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            Box {
                // While the request runs, the send button is replaced by a progress indicator
                if (isLoading.value) {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = MaterialTheme.colorScheme.primary
                    )
                } else {
                    // Stays disabled until isEmailValid is true, so an invalid address cannot be
                    // submitted.
                    TextButton(
                        modifier = Modifier
                            .semantics(properties = SendButtonSemantics.instance)
                            .testTag("sendButton"),
                        enabled = isEmailValid.value,
                        onClick = remember(onNewPasswordRequested, email) {
                            // Kept across recompositions for the same callback and State;
                            // email.value is read only on click, so the latest typed text is sent
                            // without rebuilding the action.
                            SubmitEmailAction(email, onNewPasswordRequested)
                        },
                        content = ResetPasswordLambdas.sendButtonContent
                    )
                }
            }
        },
        modifier = modifier,
        dismissButton = {
            TextButton(
                onClick = onDismissRequest,
                content = ResetPasswordLambdas.dismissButtonContent
            )
        },
        title = ResetPasswordLambdas.titleContent,
        text = {
            EmailTextField(
                email = email.value,
                isValid = isEmailValid.value,
                onEmailChanged = remember(onEmailChanged) { EmailChangedForwarder(onEmailChanged) }
            )
        }
    )
}

@Composable
fun RequestNewPasswordDialog(
    modifier: Modifier = Modifier,
    model: RequestNewPasswordViewModel = hiltViewModel(),
    email: String?,
    onDismissRequest: () -> Unit,
    onSuccess: (String) -> Unit,
    onError: (Throwable) -> Unit
) {

    // Runs on first composition and again only when email changes; a null email clears the field,
    // and any new email overwrites what the user typed.
    LaunchedEffect(email) { model.emailState.value = email ?: "" }

    // asStateFlow gives a read-only view of the mutable flow, whose current value seeds the State.
    val emailState = model.emailState.asStateFlow().collectAsState()
    // Shared flows have no current value, so false holds until the first emission: send starts
    // disabled and no spinner shows.
    val isEmailValid = model.isEmailValidFlow.asSharedFlow().collectAsState(false)
    val isLoading = model.isLoadingFlow.asSharedFlow().collectAsState(false)

    RequestNewPasswordForm(
        modifier = modifier,
        onDismissRequest = onDismissRequest,
        email = emailState,
        isEmailValid = isEmailValid,
        isLoading = isLoading,
        onEmailChanged = model::onEmailChanged,
        onNewPasswordRequested = { requestedEmail ->

            model.viewModelScope.launch {
                // Runs in viewModelScope, so the request can outlive the dialog's composition.
                requestNewPassword(
                    model = model,
                    requestedEmail = requestedEmail,
                    onError = onError,
                    onSubmit = EmailSubmitAction(requestedEmail, onSuccess)
                )
            }
        }
    )
}
