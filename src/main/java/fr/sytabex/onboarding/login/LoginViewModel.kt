/*
 * Holds the login form in saved state, derives validity flags from it and performs the login. Each
 * form edit is written to the saved state handle. The init collector validates the form once edits
 * pause for 300 ms, emitting email, password and combined flags. Login reads the form's current
 * value and runs the login use case, then the onboarding check. It reports the destination or the
 * error through callbacks, and loadingState brackets the call.
 */
package fr.sytabex.onboarding.login

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import app.onboarding.IsOnBoardingNeededUseCase
import app.onboarding.IsOnBoardingNeededUseCaseImpl
import app.onboarding.OnboardingDestination
import app.password.PasswordStrength
import app.password.PasswordStrengthCalculator
import login.LoginDataForm as LoginData
import app.validation.TextPatterns as EmailPatternHolder
import app.user2.LogInUseCase
import app.user2.LoginUseCaseImpl as LogInUseCaseImpl
import app.validation.TextPatterns

class LoginViewModel(
    authRepository: IsOnBoardingNeededUseCaseImpl,
    loginService: LogInUseCaseImpl,
    val passwordStrengthCalculator: PasswordStrengthCalculator,
    val savedStateHandle: SavedStateHandle
) : ViewModel() {

    val authRepository: IsOnBoardingNeededUseCase = authRepository

    val loginService: LogInUseCase = loginService

    /**
     * With replay 1 a new collector gets the last flag at once; before the first validation there
     * is nothing to replay.
     */
    val emailValidState = MutableSharedFlow<Boolean>(replay = 1)

    val passwordValidState = MutableSharedFlow<Boolean>(replay = 1)

    val loginValidState = MutableSharedFlow<Boolean>(replay = 1)

    val loadingState = MutableSharedFlow<Boolean>(replay = 1)

    /**
     * Read from the saved state under the key onLoginDataFormChanged writes, so the edited form
     * outlives the view model; it starts with an empty email and password.
     */
    val loginDataForm = savedStateHandle.getStateFlow(
        key = "loginDataForm",
        initialValue = LoginData(
            email = "",
            password = ""
        )
    )

    init {
        viewModelScope.launch {
            // Edits arriving less than 300 ms apart are dropped, so typing a character every 100
            // ms validates only after the last one.
            @OptIn(FlowPreview::class)
            loginDataForm
                .debounce(300)
                .onEach { loginData ->
                    validateForm(loginData)
                }
                .collect()
        }
    }

    suspend fun validateForm(loginData: LoginData) {
        // The e-mail must match both the address pattern and the extra text check
        val isEmailPassed = (
            if (EmailPatternHolder.EMAIL_ADDRESS.matcher(loginData.email).matches() &&
                TextPatterns.isValid(loginData.email)
            ) Result.success(Unit)
            else Result.failure(AppEllesDomainErrors.InvalidEmail())
        ).isSuccess
        emailValidState.emit(isEmailPassed)

        val passwordStrength = passwordStrengthCalculator.calculate(
            PasswordStrengthCalculator.Params(loginData.password)
        )
        passwordValidState.emit(passwordStrength != PasswordStrength.INVALID)

        // True only when both checks above pass.
        loginValidState.emit(isEmailPassed && passwordStrength != PasswordStrength.INVALID)
    }

    suspend fun submitLogin(
        loginData: LoginData,
        onSuccess: (OnboardingDestination) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        loadingState.emit(true)
        // A failed login skips the onboarding check, and mapCatching turns a failed check into a
        // failure too, so onError receives either error.
        loginService.execute(
            LogInUseCase.Params(
                userEmail = loginData.email,
                userPassword = loginData.password
            )
        ).mapCatching {
            authRepository.execute(null).getOrThrow()
        }.onSuccess { onboardingNeeded ->
            onSuccess(
                if (onboardingNeeded) OnboardingDestination.ON_BOARDING
                else OnboardingDestination.HOME
            )
        }.onFailure { throwable ->
            onError(throwable)
        }
        // Runs after either callback has returned.
        loadingState.emit(false)
    }

    /** Keeps the edited form; the validity flags follow once the edits pause. */
    fun onLoginDataFormChanged(loginData: LoginData) {
        savedStateHandle["loginDataForm"] = loginData
    }

    /** Logs in with the form as it stands. */
    fun login(onSuccess: (OnboardingDestination) -> Unit, onError: (Throwable) -> Unit) {
        // Submits the current value without waiting for validation or checking loginValidState.
        viewModelScope.launch { submitLogin(loginDataForm.value, onSuccess, onError) }
    }
}
