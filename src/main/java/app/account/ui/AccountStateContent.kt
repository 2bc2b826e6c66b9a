package app.account.ui

import P.a1_2
import X.p1_2
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.common.Divider
import app.ui.message.TextFieldData
import app.ui.state.UiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun AccountStateContent(paddingValues: PaddingValues, uiState: p1_2<UiState<Unit>>, onError: (Throwable) -> Unit, email: p1_2<String>, firstNameField: p1_2<TextFieldData>, onFirstNameChange: (String) -> Unit, lastNameField: p1_2<TextFieldData>, onLastNameChange: (String) -> Unit, isEditable: p1_2<Boolean>, onSave: () -> Unit, onCancel: () -> Unit, onDelete: () -> Unit, onAvatarChange: () -> Unit, scope: CoroutineScope, controller: a1_2) {
    // Only Success shows the form. Error calls onError every time this composes while the state
    // stays Error. Any other state shows just a divider.
    when (val value = uiState.value) {
        is UiState.Error -> onError(value.throwable)
        is UiState.Success -> AccountSettingsContent(
            Modifier.padding(paddingValues),
            email,
            {
                // Launched in the supplied scope so the callback returns at once.
                scope.launch {
                    controller.e()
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

            Divider()
        }
    }
}
