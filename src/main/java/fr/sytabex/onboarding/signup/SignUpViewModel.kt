/*
 * Keeps a sign-up form in the saved state and, on every change, recomputes whether the email is
 * valid, how strong the password is and whether submitting is allowed, publishing each result on
 * its own replaying flow. Edits go through onSignUpDataFormChanged into SavedStateHandle, and the
 * state flow read from the same key is collected in init, which drives updateFormState.
 * submitSignUp is a separate suspend call that runs account creation between loading true and
 * false and reports the outcome through callbacks.
 */
package fr.sytabex.onboarding.signup

import app.user2.UserAccountCreationUseCase
import app.user2.UserAccountCreationUseCaseImpl
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import app.password.PasswordStrength
import app.password.PasswordStrengthCalculator
import app.signup.screen.SignUpDataForm
import app.validation.TextPatterns

class SignUpViewModel(
    signUpUseCase: UserAccountCreationUseCaseImpl,
    private val passwordStrengthCalculator: PasswordStrengthCalculator,
    val savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * The implementation passed in is held under the interface type, so this class only reaches it
     * through execute.
     */
    private val signUpUseCase: UserAccountCreationUseCase = signUpUseCase

    /**
     * replay = 1 lets a collector that subscribes late still receive the latest result.
     */
    val emailValidityFlow = MutableSharedFlow<Boolean>(replay = 1)
    val passwordStrengthFlow = MutableSharedFlow<PasswordStrength>(replay = 1)
    val loadingFlow = MutableSharedFlow<Boolean>(replay = 1)
    val submitEnabledFlow = MutableSharedFlow<Boolean>(replay = 1)

    // State management using SavedStateHandle
    val signUpDataState =
        savedStateHandle.getStateFlow(SIGN_UP_DATA_FORM, SignUpDataForm())

    init {
        // getStateFlow starts with the stored form or an empty SignUpDataForm, so the checks also
        // run once at creation; the collection stops when viewModelScope is cancelled.
        viewModelScope.launch {
            signUpDataState.collect { formState -> updateFormState(formState) }
        }
    }

    private suspend fun updateFormState(formState: SignUpDataForm) {
        // Validate email
        val emailResult =
            if (TextPatterns.EMAIL_ADDRESS.matcher(formState.email).matches() &&
                TextPatterns.LENGTH_PATTERN.matches(formState.email)
            ) {
                Result.success(Unit)
            } else {
                Result.failure(AppEllesDomainErrors.InvalidEmail())
            }
        val isEmailValid = emailResult.isSuccess
        emailValidityFlow.emit(isEmailValid)

        // Calculate password strength
        val passwordStrength =
            passwordStrengthCalculator
                .calculate(PasswordStrengthCalculator.Params(formState.password))
        passwordStrengthFlow.emit(passwordStrength)

        // Update submit button enabled state
        val isSubmitEnabled =
            isEmailValid &&
                passwordStrength != PasswordStrength.INVALID &&
                formState.termsOfServiceAccepted
        submitEnabledFlow.emit(isSubmitEnabled)
    }

    suspend fun submitSignUp(
        formState: SignUpDataForm,
        onSignUpSuccess: () -> Unit,
        onSignUpFailure: (Throwable) -> Unit,
    ) {
        // The formState argument is used as given, not the current signUpDataState value.
        loadingFlow.emit(true)

        val params =
            UserAccountCreationUseCase.Params(
                userEmail = formState.email,
                userPassword = formState.password,
            )

        val result = signUpUseCase.execute(params)

        // Exactly one callback runs, chosen by whether execute returned success or failure.
        result.fold(
            onSuccess = { onSignUpSuccess() },
            onFailure = { exception -> onSignUpFailure(exception) },
        )

        // Reached only after execute and the chosen callback return normally.
        loadingFlow.emit(false)
    }

    /** Keeps the edited form; the checks and the submit button follow it. */
    fun onSignUpDataFormChanged(form: SignUpDataForm) {
        // Writing this key updates signUpDataState, which re-runs updateFormState through the
        // collector in init.
        savedStateHandle[SIGN_UP_DATA_FORM] = form
    }

    companion object {
        private const val SIGN_UP_DATA_FORM: String = "signUpDataForm"
    }
}
