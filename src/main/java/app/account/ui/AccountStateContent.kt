/*
 * Chooses what the account screen body shows from a UI state. An error is handed to the caller,
 * success renders the settings form padded by the scaffold, and anything else shows a centred
 * spinner. Field states and callbacks pass straight through to the form.
 */
package app.account.ui

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.State
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.common.CenteredProgressIndicator
import app.ui.message.TextFieldData
import app.ui.state.UiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AccountStateContent(paddingValues: PaddingValues, uiState: State<UiState<Unit>>, onError: (Throwable) -> Unit, email: State<String>, firstNameField: State<TextFieldData>, onFirstNameChange: (String) -> Unit, lastNameField: State<TextFieldData>, onLastNameChange: (String) -> Unit, isEditable: State<Boolean>, onSave: () -> Unit, onCancel: () -> Unit, onDelete: () -> Unit, onAvatarChange: () -> Unit, scope: CoroutineScope, controller: ModalBottomSheetState) {
    // Reading uiState.value here subscribes this composable, so each new state recomposes it and
    // picks the branch again.
    when (val value = uiState.value) {
        is UiState.Error -> onError(value.throwable)
        is UiState.Success -> AccountSettingsContent(
            Modifier.padding(paddingValues),
            email,
            {
                // show() suspends, so the sheet is opened from the passed scope rather than inside
                // the click callback itself.
                scope.launch {
                    controller.show()
                }
            },
            firstNameField,
            onFirstNameChange,
            lastNameField,
            onLastNameChange,
            isEditable,
            onSave,
            onCancel,
            onDelete,
            onAvatarChange
        )
        else -> {

            CenteredProgressIndicator()
        }
    }
}
