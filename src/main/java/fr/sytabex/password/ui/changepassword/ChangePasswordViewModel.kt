/*
 * Holds a change-password form in a MutableStateFlow and, for each new form value, publishes the
 * new password's strength and whether submitting is allowed. Callers change the form by setting
 * uiState.value, which the collector started in init turns into a validation pass.
 */
package fr.sytabex.password.ui.changepassword

import app.user2.ChangeUserPasswordUseCase as ChangePasswordUseCase
import app.user2.ChangeUserPasswordUseCaseImpl as ChangePasswordUseCaseImpl
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.changepassword.support.ChangePasswordDataForm
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import app.password.PasswordStrength
import app.password.PasswordStrengthCalculator
import app.storage.UsersRepository

class ChangePasswordViewModel internal constructor(
    private val passwordStrengthCalculator: PasswordStrengthCalculator,
    changePasswordUseCase: ChangePasswordUseCaseImpl,
    usersRepository: UsersRepository,
) : ViewModel() {
    val changePasswordUseCase: ChangePasswordUseCase = changePasswordUseCase

    /**
     * Read once at construction; with no saved user the value is an empty string.
     */
    val userEmail = usersRepository.getSavedUser()?.email ?: ""
    val submitEnabledFlow = MutableSharedFlow<Boolean>(replay = 1)
    val strengthFlow = MutableSharedFlow<PasswordStrength>(replay = 1)
    /**
     * A StateFlow ignores a value equal to the current one, so setting an identical form does not
     * re-run validation.
     */
    val uiState = MutableStateFlow(ChangePasswordDataForm())
    val loadingFlow = MutableSharedFlow<Boolean>(replay = 1)

    init {
        viewModelScope.launch {
            uiState.collect { form -> validateForm(form) }
        }
    }

    private suspend fun validateForm(form: ChangePasswordDataForm) {
        // The current password only needs to be non-blank.
        val isCurrentPasswordValid = form.currentPassword.isNotBlank()
        val passwordStrength =
            passwordStrengthCalculator
                .calculate(PasswordStrengthCalculator.Params(form.password))
        strengthFlow.emit(passwordStrength)
        val isPasswordConfirmationValid =
            form.passwordConfirmation == form.password
        submitEnabledFlow.emit(
            isCurrentPasswordValid &&
                passwordStrength != PasswordStrength.INVALID &&
                isPasswordConfirmationValid,
        )
    }
}
