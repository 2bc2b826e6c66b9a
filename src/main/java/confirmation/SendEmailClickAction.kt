/*
 * Handles a send-email click. It sets the loading flag, wraps both callbacks so each one clears
 * the flag first, and then launches confirmationEmailRequested in the view model's scope.
 */
package confirmation

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import fr.sytabex.alerts.ui.dialogs.dataexportnotallowed.DataExportNotAllowedDialogViewModel
import kotlinx.coroutines.launch

class SendEmailClickAction (
    private val isLoading: MutableState<Boolean>,
    private val viewModel: DataExportNotAllowedDialogViewModel,
    private val onConfirmed: () -> Unit,
    private val onError: (Throwable) -> Unit
) : () -> Unit{
    override fun invoke() {
        isLoading.value = true
        val postAction: () -> Unit = ClearLoadingAndRun(isLoading, onConfirmed)
        // This local shadows the onError property, so the wrapper is what gets passed on.
        val onError: (Throwable) -> Unit = ClearLoadingOnError(isLoading, onError)
        viewModel.viewModelScope.launch {
            confirmationEmailRequested(viewModel, onError, postAction)
        }
    }
}
