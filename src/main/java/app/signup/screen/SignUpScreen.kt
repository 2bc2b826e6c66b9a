/*
 * Builds the sign-up screen in three layers. SignUpForm draws the e-mail, password and terms
 * fields and the buttons from plain values, and reports each edit as a whole new SignUpDataForm.
 * SignUpFormState reads State holders and forwards their current values to SignUpForm.
 * SignUpScreen ties the form to a SignUpViewModel: it seeds the saved form with the caller's
 * e-mail, turns the model's flows into State, and runs the create coroutine on submit. Errors from
 * the create coroutine go into a local state that shows SignUpErrorDialog until it is dismissed.
 */
package app.signup.screen

import kotlinx.coroutines.flow.distinctUntilChanged
import android.content.Context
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.lifecycle.viewModelScope
import app.password.FormHeader
import app.password.PasswordStrength
import app.password.PasswordFieldWithStrength
import app.ui.common.EmailTextField
import fr.sytabex.onboarding.R
import fr.sytabex.onboarding.signup.SignUpViewModel
import kotlinx.coroutines.launch

/**
 * Draws the form from plain values and keeps no form state of its own, so edits only show once the
 * caller passes back the form it received through onFormChanged. The opt-in covers
 * testTagsAsResourceId, which the button and link modifiers below use.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun SignUpForm(
    modifier: Modifier = Modifier,
    signUpDataForm: SignUpDataForm,
    isEMailValid: Boolean,
    passwordStrength: PasswordStrength,
    isFormValid: Boolean = false,
    isLoading: Boolean = false,
    onFormChanged: (SignUpDataForm) -> Unit = NoOpEmailConsumer,
    onEmailToSupportRequested: () -> Unit,
    onLoginRequested: (String) -> Unit,
    onFormValidationClicked: () -> Unit = NoOpAction,
    onReadTermsOfServiceClicked: () -> Unit,
) {
    // The same modifier goes to both the Scaffold and the Column. The Column also takes the
    // Scaffold's content padding and scrolls vertically, so a form taller than the screen stays
    // reachable.
    Scaffold(modifier = modifier) { paddingValues ->
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            FormHeader(Modifier.fillMaxWidth())
            Text(
                text = stringResource(R.string.signup_title),
                modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.content_padding)),
                style = MaterialTheme.typography.titleLarge,
            )
            // Each edit copies the current form and replaces only the e-mail. For example, the
            // form (email "a", password "p") plus a new text "ab" becomes (email "ab", password
            // "p").
            EmailTextField(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = dimensionResource(R.dimen.content_padding)),
                signUpDataForm.email,
                isEMailValid,
                { onFormChanged(signUpDataForm.copy(email = it)) },
            )
            // Works the same way as the e-mail field: only the password changes in the copied
            // form, and the strength shown comes from the caller.
            PasswordFieldWithStrength(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = dimensionResource(R.dimen.content_padding)),
                signUpDataForm.password,
                passwordStrength,
                onPasswordChanged = { onFormChanged(signUpDataForm.copy(password = it)) },
            )
            // The read-terms lambda is ignored while loading, but toggling acceptance still sends
            // a copied form with termsOfServiceAccepted replaced.
            TermsConsentRow(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp),
                signUpDataForm.termsOfServiceAccepted,
                { if (!isLoading) onReadTermsOfServiceClicked() },
                { onFormChanged(signUpDataForm.copy(termsOfServiceAccepted = it)) },
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp),
            ) {
                // While loading, a spinner takes the place of the button, so the submit action
                // can't be clicked again until loading ends.
                if (isLoading) {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = MaterialTheme.colorScheme.primary,
                    )
                } else {
                    // The button is only enabled when isFormValid is true, and
                    // onFormValidationClicked is passed in directly with no loading check, because
                    // the button isn't shown while loading.
                    Button(
                        onClick = onFormValidationClicked,
                        modifier = Modifier
                            .fillMaxWidth()
                            .semantics { testTagsAsResourceId = true }
                            .testTag("signUpButton"),
                        enabled = isFormValid,
                    ) {
                        Text(text = stringResource(R.string.sign_up))
                    }
                }
            }
            // Passes the e-mail currently typed into the form to the login callback, and does
            // nothing while loading. testTagsAsResourceId exposes the test tag as a resource id
            // for UI automation.
            Text(
                text = stringResource(R.string.signup_go_to_login),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .clickable { if (!isLoading) onLoginRequested(signUpDataForm.email) }
                    .semantics { testTagsAsResourceId = true }
                    .testTag("goToLoginButton"),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold),
            )
            // Uses the same loading guard and tag setup as the login link.
            Text(
                text = stringResource(R.string.signup_contact_support),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .clickable { if (!isLoading) onEmailToSupportRequested() }
                    .semantics { testTagsAsResourceId = true }
                    .testTag("supportButton"),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold),
            )
        }
    }
}

/**
 * Reads the current values of the given states and shows them in a [SignUpForm].
 */
@Composable
fun SignUpFormState(
    modifier: Modifier = Modifier,
    signUpDataForm: State<SignUpDataForm>,
    isEMailValid: State<Boolean>,
    passwordStrength: State<PasswordStrength>,
    isFormValid: State<Boolean>,
    isLoading: State<Boolean>,
    onFormChanged: (SignUpDataForm) -> Unit,
    onEmailToSupportRequested: () -> Unit,
    onLoginRequested: (String) -> Unit,
    onFormValidationClicked: () -> Unit,
    onReadTermsOfServiceClicked: () -> Unit,
) {
    // Reading each .value here means this function recomposes whenever any of the given states
    // changes.
    SignUpForm(
        modifier = modifier,
        signUpDataForm = signUpDataForm.value,
        isEMailValid = isEMailValid.value,
        passwordStrength = passwordStrength.value,
        isFormValid = isFormValid.value,
        isLoading = isLoading.value,
        onFormChanged = onFormChanged,
        onEmailToSupportRequested = onEmailToSupportRequested,
        onLoginRequested = onLoginRequested,
        onFormValidationClicked = onFormValidationClicked,
        onReadTermsOfServiceClicked = onReadTermsOfServiceClicked,
    )
}

/**
 * Connects SignUpFormState to the view model. providedEmail pre-fills the form, and onSuccess is
 * handed to the toast action built on submit.
 */
@Composable
fun SignUpScreen(
    modifier: Modifier = Modifier,
    model: SignUpViewModel = hiltViewModel(),
    providedEmail: String,
    onSuccess: () -> Unit,
    onEmailToSupportRequested: () -> Unit,
    onLoginRequested: (String) -> Unit,
    onReadTermsOfServiceClicked: () -> Unit,
) {
    // Pre-fill the form with the e-mail given by the caller.
    LaunchedEffect(key1 = Unit) {
        // Keys on Unit, so this runs once when the screen enters composition and not on
        // recomposition. A later change to providedEmail is not written. All other fields of the
        // current form are kept.
        val form = model.signUpDataState.value.copy(email = providedEmail)
        // Stores the pre-filled form in the model's saved state under the key "signUpDataForm".
        model.savedStateHandle["signUpDataForm"] = form
    }

    // Holds the last error from the create coroutine. Null means no dialog is shown. It is kept
    // with remember, not in the view model.
    val error: MutableState<Throwable?> = remember { mutableStateOf(null) }
    // Captured here so the submit lambda can build ShowToastAction without reading a composition
    // local outside composition.
    val context: Context = LocalContext.current

    // Shows a form with providedEmail and the SignUpDataForm defaults until the model's flow
    // emits.
    val signUpDataForm: State<SignUpDataForm> =
        model.signUpDataState.collectAsState(initial = SignUpDataForm(email = providedEmail))
    // distinctUntilChanged drops repeated equal values. For example, true, true, false reaches the
    // state as true, false.
    val isEMailValid: State<Boolean> =
        model.emailValidityFlow.distinctUntilChanged().collectAsState(initial = false)
    val passwordStrength: State<PasswordStrength> =
        model.passwordStrengthFlow.distinctUntilChanged().collectAsState(initial = PasswordStrength.INVALID)
    // Starts as false, so the submit button stays disabled until submitEnabledFlow emits true.
    val isFormValid: State<Boolean> =
        model.submitEnabledFlow.distinctUntilChanged().collectAsState(initial = false)
    // Starts as false, so the button is shown, not the spinner, before the first emission.
    val isLoading: State<Boolean> =
        model.loadingFlow.distinctUntilChanged().collectAsState(initial = false)

    // Each submit click builds a new ShowToastAction and ErrorStateSetter. It launches in
    // viewModelScope, so the coroutine belongs to the view model's lifetime, not this
    // composition's.
    SignUpFormState(
        modifier = modifier,
        signUpDataForm = signUpDataForm,
        isEMailValid = isEMailValid,
        passwordStrength = passwordStrength,
        isFormValid = isFormValid,
        isLoading = isLoading,
        onFormChanged = model::onSignUpDataFormChanged,
        onEmailToSupportRequested = onEmailToSupportRequested,
        onLoginRequested = onLoginRequested,
        onFormValidationClicked = {
            val toast = ShowToastAction(context, onSuccess)
            val errorSetter = ErrorStateSetter(error)
            model.viewModelScope.launch {
                // Runs the create step with the model, the toast action and the error setter.
                OnCreateButtonClickedCoroutine(model, toast, onError = errorSetter)
            }
        },
        onReadTermsOfServiceClicked = onReadTermsOfServiceClicked,
    )

    // The dialog appears whenever error is non-null.
    error.value?.let {
        // remember keeps one dismiss lambda across recompositions. Dismissing clears error, which
        // removes the dialog.
        SignUpErrorDialog(error = it, onDismissRequest = remember { { error.value = null } })
    }
}
