package fr.sytabex.password.ui.dialogs.reset

import account.RequestNewPasswordUseCase
import app.user2.RequestNewPasswordUseCaseImpl
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class RequestNewPasswordViewModel(
    passwordResetService: RequestNewPasswordUseCaseImpl,
) : ViewModel() {
    private val passwordResetService: RequestNewPasswordUseCase = passwordResetService

    /**
     * replay = 1 lets late collectors receive the last loading state and the last error.
     */
    val isLoadingFlow = MutableSharedFlow<Boolean>(replay = 1)
    val errorFlow = MutableSharedFlow<Throwable>(replay = 1)
    val emailState = MutableStateFlow("")

    init {
        viewModelScope.launch {
            emailState.collect { }
        }
    }
}
