package app.ui.resetpassword

import app.user2.UserEmailUseCase
import fr.sytabex.password.ui.dialogs.reset.RequestNewPasswordViewModel

/**
 * Sends the new-password request for [requestedEmail] while the model shows it loading; [onSubmit]
 * runs once the server took it, [onError] with the failure otherwise.
 */
suspend fun requestNewPassword(
    model: RequestNewPasswordViewModel,
    requestedEmail: String,
    onError: (Throwable) -> Unit,
    onSubmit: () -> Unit,
) {
    model.isLoadingFlow.emit(true)
    model.passwordResetService(UserEmailUseCase.Params(requestedEmail))
        .onSuccess { onSubmit() }
        .onFailure { error ->
            model.errorFlow.emit(error)
            onError(error)
        }
    model.isLoadingFlow.emit(false)
}
