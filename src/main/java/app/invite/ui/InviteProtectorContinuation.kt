/*
 * Starts sending a protector invitation. It publishes Loading, runs the use case with the current
 * email in the view model's scope, and then publishes Success or Error.
 */
package app.invite.ui

import androidx.lifecycle.viewModelScope
import app.contacts.SendProtectorInvitationUseCase
import app.ui.state.UiState
import fr.sytabex.contacts.ui.protectorinvitation.ProtectorInvitationViewModel
import kotlinx.coroutines.launch

internal fun ProtectorInvitationViewModel.onInviteProtectorClick(onSuccess: () -> Unit) {
    mutableResult.value = UiState.Loading
    viewModelScope.launch {
        val result = protectorInvitationUseCase.execute(
            SendProtectorInvitationUseCase.SendInvitationParams(protectorEmail.value)
        )
        // The callback runs only after Success is set. On failure it is never called, and the
        // error is kept in the result.
        result.fold(
            onSuccess = {
                mutableResult.value = UiState.Success(Unit)
                onSuccess()
            },
            onFailure = { error -> mutableResult.value = UiState.Error(error) },
        )
    }
}
