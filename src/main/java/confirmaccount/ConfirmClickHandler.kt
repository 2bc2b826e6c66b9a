/*
 * Handles the send-link click: raises sendingState, then asks the user service for a confirmation
 * email inside a coroutine, and routes the result to the success or failure callback.
 */
package confirmaccount

import app.navigation2.Destination
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import fr.sytabex.account.ui.dialogs.confirmaccount.ConfirmAccountDialogViewModel
import kotlinx.coroutines.launch

internal class ConfirmClickHandler(
    private val sendingState: MutableState<Boolean>,
    private val viewModel: ConfirmAccountDialogViewModel,
    private val onSent: () -> Unit,
    private val onError: (Throwable) -> Unit
) : () -> Unit {
    override operator fun invoke() {
        // Hides the buttons while the request is running
        sendingState.value = true
        val hideAndInvoke = HideAndInvokeCallback(sendingState, onSent)
        val errorHandler = ErrorHandler(sendingState, onError)
        // Runs in viewModelScope, so the request outlives the dialog's composition but is
        // cancelled when the view model is cleared.
        viewModel.viewModelScope.launch {
            val verificationResult = viewModel.userService.sendConfirmationEmail(false)
            if (verificationResult.isFailure) {
                val exception = verificationResult.exceptionOrNull()!!
                errorHandler(exception)
            } else {
                // Tracking runs only on success, before sendingState is lowered and onSent runs.
                viewModel.analyticsService.trackAccountConfirmationEmailRequested(Destination.Account.ACCOUNT)
                hideAndInvoke()
            }
        }
    }
}
