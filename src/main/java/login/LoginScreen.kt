/*
 * Builds the Compose login screen in three layers. LoginScreen turns LoginViewModel flows into
 * State objects and passes them to LoginFormWithState, which reads their values for LoginForm,
 * which draws the form. Each edit goes back up as a full copy of LoginDataForm through
 * onFormChanged, and the view model's next values come back down to redraw the fields. Failures
 * from logging in and from requesting a new password land in one nullable error state in
 * LoginScreen, which shows a dialog until the user dismisses it.
 */
package login

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.onboarding.OnboardingDestination as LoginResult
import app.password.LoginHeader
import app.password.PasswordFieldWithFooter
import app.ui.common.EmailTextField
import app.ui.resetpassword.RequestNewPasswordDialog
import fr.sytabex.R
import fr.sytabex.onboarding.login.LoginViewModel
import login.LoginDialogs.showLoginErrorDialog
import kotlinx.coroutines.launch

/**
 * Keeps no form data of its own, so the fields only change on screen once the caller passes back
 * the updated loginDataForm. The only local state is the reset-password dialog flag and the
 * snackbar host.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun LoginForm(
    modifier: Modifier = Modifier,
    loginDataForm: LoginDataForm,
    isEMailValid: Boolean,
    isPasswordValid: Boolean,
    isFormValid: Boolean = false,
    isLoading: Boolean = false,
    onFormChanged: (LoginDataForm) -> Unit,
    onEmailToSupportRequested: () -> Unit,
    onSignUpRequested: (String) -> Unit,
    onFormValidationClicked: () -> Unit,
    onError: (Throwable) -> Unit
    ){

    // Used only to confirm a successful new-password request.
    val snackbarHostState = remember { SnackbarHostState() }
    // The context is read during composition because getString runs later inside a callback, where
    // LocalContext cannot be read.
    val context = LocalContext.current
    // showSnackbar suspends, so it needs a coroutine, and this scope is tied to the composable's
    // lifetime.
    val scope = rememberCoroutineScope()
    var showRequestNewPasswordDialog by remember {
        mutableStateOf(false)
    }
    // The Scaffold supplies the snackbar slot, and its paddingValues are applied to the column
    // below so the content respects the scaffold's insets.
    Scaffold(
        modifier = modifier,
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ){ paddingValues ->

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {

            LoginHeader(Modifier.fillMaxWidth())

            Text(
                text = stringResource(R.string.login),
                modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.horizontal_padding)),
                style = MaterialTheme.typography.titleLarge
            )

            // Replaces only the email and keeps the current password. For example, the form
            // ("a@b", "pw") becomes ("a@bc", "pw") when a "c" is typed.
            EmailTextField(
                Modifier.fillMaxWidth().padding(horizontal = dimensionResource(R.dimen.horizontal_padding)),
                loginDataForm.email,
                isEMailValid,
                onEmailChanged = { email ->
                    onFormChanged(loginDataForm.copy(email = email))
                }
            )

            // Mirrors the email field: only the password is replaced in the copy that goes to
            // onFormChanged.
            PasswordFieldWithFooter(
                Modifier.fillMaxWidth().padding(horizontal = dimensionResource(R.dimen.horizontal_padding)),
                loginDataForm.password,
                isPasswordValid,
                onPasswordChanged = {
                    password ->  onFormChanged(loginDataForm.copy(password = password))
                }

            )

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
            ) {
                // While a login runs, the spinner takes the button's place, so the form cannot be
                // submitted a second time.
                if (isLoading){
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = MaterialTheme.colorScheme.primary
                    )
                }
                else {
                    // The button is enabled only when the caller reports the form as valid.
                    // testTagsAsResourceId exposes the test tag as a resource id for UI tests.
                    Button(
                        onClick = onFormValidationClicked,
                        modifier = Modifier
                            .fillMaxWidth()
                            .semantics { testTagsAsResourceId = true }
                            .testTag("logInButton"),
                        enabled = isFormValid
                    ){
                        Text(stringResource(R.string.cta_II))
                    }
                }
            }

            // Link texts ignore clicks while a login is in progress
            Text(
                text = stringResource(R.string.password_forgotten),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .clickable { if (!isLoading) showRequestNewPasswordDialog = true }
                    .semantics { testTagsAsResourceId = true }
                    .testTag("passwordForgottenButton"),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
            )

            // Passes the email currently in the form, which may be empty or unvalidated, to the
            // sign-up callback.
            Text(
                text = stringResource(R.string.organizer_sign_up),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .clickable { if (!isLoading) onSignUpRequested(loginDataForm.email) }
                    .semantics { testTagsAsResourceId = true }
                    .testTag("goToSignUpButton"),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
            )

            // Like the other links, this does nothing while isLoading is true.
            Text(
                text = stringResource(R.string.write_us_e_mail),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .clickable { if (!isLoading) onEmailToSupportRequested() }
                    .semantics { testTagsAsResourceId = true }
                    .testTag("supportButton"),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
            )

        }

    }

    // The dialog is drawn outside the Scaffold and starts from the form's current email. Both
    // outcomes close it before reacting: success shows a snackbar, and an error goes to onError.
    if (showRequestNewPasswordDialog) {
        RequestNewPasswordDialog(
            email = loginDataForm.email,
            onDismissRequest = { showRequestNewPasswordDialog = false },
            onSuccess = { email ->
                showRequestNewPasswordDialog = false
                // Confirms the request to the user
                scope.launch {
                    // Formats the message with the email the dialog reports back, which may differ
                    // from the one in the form.
                    snackbarHostState.showSnackbar(context.getString(R.string.new_password_requested, email))
                }
            },
            onError = { error ->
                showRequestNewPasswordDialog = false
                onError(error)
            }
        )
    }
}

/**
 * Reading each State's value here means that when a value changes, this wrapper recomposes and
 * LoginForm receives plain values.
 */
@Composable
fun LoginFormWithState(
    modifier: Modifier = Modifier,
    loginDataForm: State<LoginDataForm>,
    isEMailValid: State<Boolean>,
    isPasswordValid: State<Boolean>,
    isFormValid: State<Boolean>,
    isLoading: State<Boolean>,
    onFormChanged: (LoginDataForm) -> Unit,
    onEmailToSupportRequested: () -> Unit,
    onSignUpRequested: (String) -> Unit,
    onFormValidationClicked: () -> Unit,
    onError: (Throwable) -> Unit
) =
   LoginForm(
    modifier,
    loginDataForm.value,
    isEMailValid.value,
    isPasswordValid.value,
    isFormValid.value,
    isLoading.value,
    onFormChanged,
    onEmailToSupportRequested,
    onSignUpRequested,
    onFormValidationClicked,
    onError
)

/**
 * Links LoginViewModel to the stateless form and turns failures into an error dialog. Success is
 * handed straight to the view model's login call.
 */
@Composable
fun LoginScreen(
    modifier: Modifier = Modifier,
    model: LoginViewModel = hiltViewModel(),
    providedEmail: String,
    onSuccess: (LoginResult) -> Unit,
    onEmailToSupportRequested: () -> Unit,
    onSignUpRequested: (String) -> Unit
){
    // The Unit key makes this run once each time the screen enters composition. It swaps the
    // provided email into the current form, keeps the password, and writes the result to
    // savedStateHandle under "loginDataForm" without going through onLoginDataFormChanged.
    LaunchedEffect(Unit){
        val loginData = model.loginDataForm.value.copy(email = providedEmail)
        model.savedStateHandle["loginDataForm"] = loginData
    }

    // One slot is shared by login failures and reset-password failures, so a newer error replaces
    // an older one.
    val errorState: MutableState<Throwable?> = remember {
        mutableStateOf(null)
    }

    // With the initial value false, the field checks, the form's validity and the loading flag all
    // read as false until their flows emit. That keeps the button disabled and the links clickable
    // at first.
    LoginFormWithState(
        modifier,
        model.loginDataForm.collectAsState(),
        model.emailValidState.collectAsState(initial = false),
        model.passwordValidState.collectAsState(initial = false),
        model.loginValidState.collectAsState(initial = false),
        model.loadingState.collectAsState(initial = false),
        onFormChanged = model::onLoginDataFormChanged,
        onEmailToSupportRequested = onEmailToSupportRequested,
        onSignUpRequested = onSignUpRequested,
        onFormValidationClicked = {
            model.login(onSuccess) { error ->
                errorState.value = error
            }
        },
        onError = { error ->
            errorState.value = error
        }
    )

    // The dialog stays while an error is held. Dismissing it sets the slot back to null, which
    // removes the dialog on the next recomposition.
    if (errorState.value != null) {
        showLoginErrorDialog(
            error = errorState.value!!,
            onDismissRequest = { errorState.value = null }
        )
    }
}
