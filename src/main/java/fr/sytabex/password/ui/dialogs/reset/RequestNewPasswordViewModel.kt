/*
 * Tracks the email typed into the password-reset dialog and publishes on a replaying flow whether
 * it is valid, re-checking on each change through a collector started in init.
 */
package fr.sytabex.password.ui.dialogs.reset

import app.user2.UserEmailUseCase as RequestNewPasswordUseCase
import app.validation.TextPatterns
import app.user2.RequestNewPasswordUseCaseImpl
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class RequestNewPasswordViewModel(
    passwordResetService: RequestNewPasswordUseCaseImpl,
) : ViewModel() {
    val passwordResetService: RequestNewPasswordUseCase = passwordResetService

    val isLoadingFlow = MutableSharedFlow<Boolean>(replay = 1)
    val errorFlow = MutableSharedFlow<Throwable>(replay = 1)
    val emailState = MutableStateFlow("")
    val isEmailValidFlow = MutableSharedFlow<Boolean>(replay = 1)

    init {
        viewModelScope.launch {
            // Valid only when EMAIL_ADDRESS matches the whole string and TextPatterns.isValid
            // accepts it; the initial empty string is also checked at creation.
            emailState.collect { email ->
                isEmailValidFlow.emit(TextPatterns.EMAIL_ADDRESS.matcher(email).matches() && TextPatterns.isValid(email))
            }
        }
    }

    fun onEmailChanged(email: String) {
        // Setting the same string again emits nothing, since the StateFlow keeps only distinct
        // values.
        emailState.value = email
    }
}
