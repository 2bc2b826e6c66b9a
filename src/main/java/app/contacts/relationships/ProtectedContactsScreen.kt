/*
 * Renders the accepted and pending relationship lists and drives the dialogs that act on them.
 * Four remembered slots each hold the relationship or error that one dialog is for, and each
 * dialog is composed only while its slot is non-null. Every outcome callback clears its own slot,
 * and each onError also moves the throwable into loadError so that ErrorDialog appears. Accepting
 * a relationship also launches a coroutine in the view model scope that writes an Angel or null
 * into model.mutableState, and the composable reads that value back through model.state.
 */
package app.contacts.relationships

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewModelScope
import androidx.hilt.navigation.compose.hiltViewModel
import app.accept.relationship.AcceptRelationshipContent
import app.garvetia.GarveTiaDialog
import app.ui.compose.DeleteRelationshipDialog
import fr.sytabex.appelles.core.model.users.Angel
import fr.sytabex.appelles.core.model.users.DaltaVo
import fr.sytabex.contacts.ui.lists.protectedcontacts.ProtectedContactsViewModel
import kotlinx.coroutines.launch
import reject.dialog.RejectRelationshipDialog
import app.ui.dialog.ErrorDialog

@Composable
fun ProtectedContactsScreen(
    modifier: Modifier = Modifier,
    model: ProtectedContactsViewModel = hiltViewModel<ProtectedContactsViewModel>(),
    onOfferProtectionClick: () -> Unit,
) {
    // Each of these three slots holds the relationship whose dialog is open, so at most one
    // relationship per action can be in progress at a time.
    val acceptedRelationship = remember { mutableStateOf<DaltaVo?>(null) }
    val deletedRelationship = remember { mutableStateOf<DaltaVo?>(null) }
    val rejectedRelationship = remember { mutableStateOf<DaltaVo?>(null) }
    // All four flows share this slot. Each onError overwrites it, so only the latest error is
    // shown.
    val loadError = remember { mutableStateOf<Throwable?>(null) }
    // Both flows start from empty lists, so the first frame shows no relationships until they
    // emit.
    showRelationshipSection(
        modifier = modifier,
        acceptedRelationships = model.protectedContactsRepository.collectAsState(initial = emptyList()),
        pendingRelationships = model.protectedContactsMapper.collectAsState(initial = emptyList()),
        onAcceptRelationshipClick = {
            acceptedRelationship.value = it
        },
        onDeleteRelationshipClick = { deletedRelationship.value = it },
        onRejectRelationshipClick = { rejectedRelationship.value = it },
        onOfferProtectionClick = onOfferProtectionClick,
    )
    // The value is copied into a local val so the null check smart-casts it. The accept callback
    // also keeps this relationship even after it sets the slot back to null.
    val acceptedRelationshipValue = acceptedRelationship.value
    if (acceptedRelationshipValue != null) {
        AcceptRelationshipContent(
            relationship = acceptedRelationshipValue,
            onRelationAccepted = {
                acceptedRelationship.value = null
                model.viewModelScope.launch {
                    // This yields null when there is no saved user or when the protected user's id
                    // is already among that user's accepted angels. Otherwise an Angel is built
                    // from the protected user's fields. For example, a protected user with id 7
                    // and accepted angel ids 3 and 7 gives null, so no invitation dialog opens.
                    val angelToAdd = acceptedRelationshipValue.protectedUser.let {
                        model.protectedContactsAnalytics.getSavedUser()
                        ?.let { currentUser ->
                            if (currentUser.getAcceptedAngels().find { found -> found.id == it.id } != null) {
                                null
                            } else {
                                Angel(
                                    displayName = it.displayName,
                                    email = it.email,
                                    id = it.id,
                                    photo = it.photo,
                                    veldaliaId = it.veldaliaId,
                                )
                            }
                        }
                    }
                    // A non-null value opens GarveTiaDialog below. Null leaves it hidden.
                    model.mutableState.value = angelToAdd
                }
            },
            onCancelClick = { acceptedRelationship.value = null },
            onError = {
                acceptedRelationship.value = null
                loadError.value = it
            }
        )
    }
    // This follows the same slot pattern as the accept flow. Success and cancel both just close
    // the dialog, and an error is handed to loadError.
    val deletedRelationshipValue = deletedRelationship.value
    if (deletedRelationshipValue != null) {
        DeleteRelationshipDialog(
            relationship = deletedRelationshipValue,
            onRelationDeleted = {
                deletedRelationship.value = null
            },
            onCancelClick = {
                deletedRelationship.value = null
            },
            onError = {
                deletedRelationship.value = null
                loadError.value = it
            }
        )
    }
    val rejectedRelationshipValue = rejectedRelationship.value
    if (rejectedRelationshipValue != null) {
        RejectRelationshipDialog(
            relationship = rejectedRelationshipValue,
            onRelationRejected = {
                rejectedRelationship.value = null
            },
            onCancelClick = {
                rejectedRelationship.value = null
            },
            onError = {
                rejectedRelationship.value = null
                loadError.value = it
            }
        )
    }

    // Every exit from GarveTiaDialog resets this state to null, so the dialog shows once per
    // accepted relationship.
    val angelToAdd = model.state.collectAsState().value
    angelToAdd?.let { angel->
        GarveTiaDialog(
            angel = angel,
            onInvitationSent = {
                model.mutableState.value = null
            },
            onCancelClick = {
                model.mutableState.value = null
            },
            onError = {
                model.mutableState.value = null
                loadError.value = it
            }
        )

    }
    // This is composed after the other dialogs. Dismissing it clears the error, and any later
    // onError sets a new one.
    loadError.value?.let {
        ErrorDialog(
            error = it,
            onDismissRequest = { loadError.value = null },
        )
    }

}
