/*
 * Runs one password-change attempt from the view model's current form and reports the outcome
 * through the supplied callbacks while driving its loading flag.
 */
package app.changepassword.support

import app.user2.ChangeUserPasswordUseCase as ChangePasswordUseCase
import fr.sytabex.password.ui.changepassword.ChangePasswordViewModel

class ChangePasswordRequest(
    private val model: ChangePasswordViewModel,
    private val onSuccess: () -> Unit,
    private val onError: (Throwable) -> Unit
) {
    suspend fun execute() {
        model.loadingFlow.emit(true)
        // The form is read once here, so edits made while the call runs are not sent.
        val formData = model.uiState.value
        model.changePasswordUseCase(
            ChangePasswordUseCase.Params(
                formData.currentPassword,
                formData.password,
            )
        ).onSuccess {
            // Loading is switched off before either callback runs.
            model.loadingFlow.emit(false)
            onSuccess()
        }.onFailure {
            model.loadingFlow.emit(false)
            onError(it)
        }
    }
}
