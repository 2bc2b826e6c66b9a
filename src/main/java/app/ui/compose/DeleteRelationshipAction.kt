/*
 * Deletes a relationship as a callable action: invoking it raises a loading flag, asks the view
 * model to delete the relationship in the view model's coroutine scope, then clears the flag and
 * reports success or the error to the caller's callbacks.
 */
package app.ui.compose

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import fr.sytabex.appelles.core.model.users.DaltaVo
import fr.sytabex.contacts.ui.dialogs.delete.DeleteRelationshipViewModel
import kotlinx.coroutines.launch

private class DeleteRelationshipAction(
    private val loadingState: MutableState<Boolean>,
    private val viewModel: DeleteRelationshipViewModel,
    private val relationship: DaltaVo,
    private val onSuccess: () -> Unit,
    private val onFailure: (Throwable) -> Unit
) : () -> Unit {
    override fun invoke() {
        // Set before the launch, so the UI shows loading at once.
        loadingState.value = true

        val dismissAction: () -> Unit = {
            loadingState.value = false
            onSuccess()
        }

        viewModel.viewModelScope.launch {
            viewModel.deleteRelationship(relationship = relationship)
                .onSuccess { dismissAction() }
                .onFailure { error ->
                    loadingState.value = false
                    onFailure(error)
                }
        }
    }
}
