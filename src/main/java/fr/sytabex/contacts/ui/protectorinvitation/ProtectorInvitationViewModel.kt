/*
 * Keeps the typed protector email in the saved state and publishes whether it is valid on events.
 * Each change to the saved key is debounced and deduplicated before validation runs. result starts
 * as Success and onErrorHandled puts it back to Success.
 */
package fr.sytabex.contacts.ui.protectorinvitation

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import app.ui.state.UiState
import app.contacts.SendProtectorInvitationUseCase
import app.validation.TextPatterns

class ProtectorInvitationViewModel(
    /**
     * Use case to send protector invitation.
     */
    val protectorInvitationUseCase: SendProtectorInvitationUseCase,
    val savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * replay = 1 lets a collector that subscribes late still get the latest validity value.
     */
    val events = MutableSharedFlow<Boolean>(replay = 1)

    /**
     * The protector's email, kept in the saved state.
     */
    val protectorEmail = savedStateHandle.getStateFlow("protectorEmail", "")

    /**
     * Success(Unit) stands for "no error to show".
     */
    val mutableResult = MutableStateFlow<UiState<Unit>>(UiState.Success(Unit))
    val result: StateFlow<UiState<Unit>> = mutableResult.asStateFlow()

    /**
     * Writing to the key updates protectorEmail, which feeds the validation started in init.
     */
    fun onProtectorEmailChanged(email: String) {
        savedStateHandle["protectorEmail"] = email
    }

    /** The error shown has been dismissed. */
    fun onErrorHandled() {
        mutableResult.value = UiState.Success(Unit)
    }

    init {
        viewModelScope.launch {
            // Only a value left unchanged for 300 ms passes. For example, typing "a", "ab" and
            // "abc" quickly validates only "abc". The initial "" is also validated, so false is
            // emitted about 300 ms after creation.
            val protectorEmailFlow = this@ProtectorInvitationViewModel.protectorEmail.debounce(300L)
            val protectorEmailStateFlow = protectorEmailFlow.filterNotNull().distinctUntilChanged()
            val protectorEmailStateFlowCollector =
                object : FlowCollector<String> {
                    override suspend fun emit(value: String) {
                        // Publishes whether the typed email is a valid address
                        val isValid =
                            (
                                if (TextPatterns.EMAIL_ADDRESS.matcher(value).matches() &&
                                    TextPatterns.LENGTH_PATTERN.matches(value)
                                ) {
                                    // The Result is used only for isSuccess, so the InvalidEmail
                                    // error is not passed on.
                                    Result.success(Unit)
                                } else {
                                    Result.failure<Unit>(AppEllesDomainErrors.InvalidEmail())
                                }
                            ).isSuccess
                        events.emit(isValid)
                    }
                }
            // Suspends until viewModelScope is cancelled when the ViewModel is cleared.
            protectorEmailStateFlow.collect(protectorEmailStateFlowCollector)
        }
    }
}
