/*
 * Builds the protector invitation screen in two layers. A stateless content composable draws the
 * toolbar, the invite form and an error dialog from State holders. A wrapper collects those states
 * from a Hilt-provided view model and wires in its handlers. Dismissing the error dialog calls
 * onErrorHandled, and a successful invite calls onBack.
 */
package app.invite.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.common.Toolbar
import app.ui.state.UiState
import fr.sytabex.contacts.ui.protectorinvitation.ProtectorInvitationViewModel
import app.ui.dialog.ErrorDialog

object ProtectorInvitationScreens {
    @Composable
    fun ProtectorInvitationContent(
        modifier: Modifier = Modifier,
        uiState: State<UiState<Unit>>,
        email: State<String>,
        isEMailValid: State<Boolean>,
        onEmailChanged: (String) -> Unit,
        onBack: () -> Unit,
        onGetEmailFromContactsClick: () -> Unit,
        onInviteProtectorClick: () -> Unit,
        onErrorHandled: () -> Unit = {},
    ) {
        // The State holders are read with .value inside the Scaffold content, so a change in any
        // of them recomposes this content.
        Scaffold(
            modifier = modifier,
            topBar = { Toolbar(stringResource(R.string.invite_protector_title), onBack) },
        ) { paddingValues ->
            InviteProtector(
                modifier = Modifier.fillMaxSize().padding(paddingValues),
                uiState = uiState.value,
                email = email.value,
                enabled = isEMailValid.value,
                onEmailChanged = onEmailChanged,
                onGetEmailFromContactsClick = onGetEmailFromContactsClick,
                onInviteProtectorClick = onInviteProtectorClick,
            )

            // The dialog is drawn on top of the form rather than in its place. Loading and Success
            // add nothing here.
            when (val state = uiState.value) {
                is UiState.Error -> ErrorDialog(error = state.error, onDismissRequest = onErrorHandled)

                else -> Unit
            }
        }
    }

    @Composable
    fun ProtectorInvitationScreen(
        modifier: Modifier = Modifier,
        model: ProtectorInvitationViewModel = hiltViewModel(),
        protectorEmail: String? = null,
        onBack: () -> Unit,
        onGetEmailFromContactsClick: () -> Unit,
    ) {
        // This runs again on every recomposition while protectorEmail is non-null, rewriting the
        // same key. A null argument leaves any saved email as it is.
        if (protectorEmail != null) {
            model.savedStateHandle["protectorEmail"] = protectorEmail
        }

        val uiState = model.result.collectAsState()
        val email = model.protectorEmail.collectAsState()
        // events supplies no current value, so the invite button is disabled until the flow first
        // emits true.
        val isEmailValid = model.events.collectAsState(initial = false)

        // onBack is passed as the success callback, so a sent invitation leaves the screen.
        ProtectorInvitationContent(
            modifier = modifier,
            uiState = uiState,
            email = email,
            isEMailValid = isEmailValid,
            onEmailChanged = model::onProtectorEmailChanged,
            onBack = onBack,
            onGetEmailFromContactsClick = onGetEmailFromContactsClick,
            onInviteProtectorClick = {
                model.onInviteProtectorClick(onSuccess = onBack)
            },
            onErrorHandled = model::onErrorHandled,
        )
    }
}
