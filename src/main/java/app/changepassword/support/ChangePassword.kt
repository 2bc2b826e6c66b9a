/*
 * Builds the change-password screen: a scaffold with a toolbar and snackbar host around the form,
 * plus an optional reset-password dialog and an error dialog. Form values, strength, submit state
 * and loading come from the view model's flows. UI-only state lives in remembered MutableStates
 * that the small handler classes of this package write to. screenState selects the dialog, and
 * error is shared by submit and reset failures, so whichever failed last is shown.
 */
package app.changepassword.support

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import app.password.PasswordStrength
import app.ui.common.ToolbarFromResource
import app.ui.resetpassword.RequestNewPasswordDialog
import app.changepassword.support.ChangePasswordErrors.ShowChangePasswordError
import fr.sytabex.password.R
import fr.sytabex.password.ui.changepassword.ChangePasswordViewModel

@Composable
fun ChangePassword(
    modifier: Modifier = Modifier,
    model: ChangePasswordViewModel = hiltViewModel(),
    onBack: () -> Unit,
) {
    // Null means no dialog; RESET_PASSWORD shows the reset dialog.
    val screenState = remember { mutableStateOf<ChangePasswordScreen?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // While non-null, the error dialog is shown until its dismissal clears it.
    val error = remember { mutableStateOf<Throwable?>(null) }
    val context = LocalContext.current

    Scaffold(
        modifier = modifier,
        topBar = { ToolbarFromResource(titleRes = R.string.change_password, onBack = onBack) },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { paddingValues ->
        val uiState = model.uiState.collectAsState()
        // Initial values hold until the flows first emit: strength INVALID, submit disabled, not
        // loading.
        val strength = model.strengthFlow.collectAsState(initial = PasswordStrength.INVALID)
        val submitEnabled = model.submitEnabledFlow.collectAsState(initial = false)
        val loading = model.loadingFlow.collectAsState(initial = false)

        // remember keeps one handler instance across recompositions for the state-only callbacks;
        // after a successful change the screen goes back through onBack.
        PasswordChangeFormState(
            modifier = Modifier.padding(paddingValues),
            changePasswordDataForm = uiState,
            passwordStrength = strength,
            isFormValid = submitEnabled,
            isLoading = loading,
            onChangePasswordDataFormChanged = ChangeDataFormHandler(model),
            onPasswordForgottenClick = remember { ShowResetPasswordLambda(screenState) },
            onFormValidationClick = SubmitPasswordChange(
                model = model,
                context = context,
                onSuccess = onBack,
                error = error,
            )
        )

        // The reset dialog closes on dismiss, success or error, since each of those sets
        // screenState back to null.
        if (screenState.value == ChangePasswordScreen.RESET_PASSWORD) {
            RequestNewPasswordDialog(
                email = model.userEmail,
                onDismissRequest = remember { ClearStateLambda(screenState) },
                onSuccess = ResetPasswordEmailSubmitted(screenState, scope, snackbarHostState, context),
                onError = remember { ResetPasswordErrorHandler(screenState, error) },
            )
        }

        error.value?.let {
            ShowChangePasswordError(
                error = it,
                onDismissRequest = remember { ClearErrorLambda(error) }
            )
        }
    }
}
