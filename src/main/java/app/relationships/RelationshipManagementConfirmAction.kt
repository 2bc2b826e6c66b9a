/*
 * Runs the confirm step of the relationship-management dialog. It sets loading and builds a
 * ShowToastAndDismiss success callback and a HandleFailure callback around the same loading state.
 * It then launches confirmationEmailRequested in the view model's scope. Both callbacks clear the
 * flag that invoke sets.
 */
package app.relationships

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import fr.sytabex.contacts.ui.dialogs.relationshipsmanagementnotallowed.RelationshipManagementNotAllowedViewModel
import kotlinx.coroutines.launch

class RelationshipManagementConfirmAction(
    private val loading: MutableState<Boolean>,
    private val model: RelationshipManagementNotAllowedViewModel,
    private val context: Context,
    private val onSuccess: () -> Unit,
    private val onError: (Throwable) -> Unit,
) : () -> Unit {
    override fun invoke() {
        loading.value = true
        val showToast = ShowToastAndDismiss(loading, context, onSuccess)
        val handleFailure = HandleFailure(loading, onError)
        // viewModelScope ties the request to the view model, so it is cancelled when the view
        // model is cleared, not when the dialog leaves composition.
        model.viewModelScope.launch { confirmationEmailRequested(model, handleFailure, showToast) }
    }
}
