/*
 * Holds the account screen's pieces, apart from the screen logic that owns their state.
 * AccountDialog names the one dialog the screen may show, and AccountScreen keeps it in a single
 * state value. AccountContent picks what the body shows from the load state. Edits and clicks go
 * out through callbacks. AccountTopBar gives back navigation, and a save action only while changes
 * are pending. AccountSnackbarHost shows the screen's messages.
 */
package app.account.ui

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import app.ui.common.CenteredProgressIndicator
import app.ui.message.TextFieldData
import app.ui.state.UiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The account screen's dialogs; the screen shows at most one at a time. */
enum class AccountDialog {
    /**
     * Set when the unconfirmed-account status is tapped. Once the confirmation email is sent, the
     * dialog closes and a snack bar follows.
     */
    ACCOUNT_CONFIRMATION,
    /**
     * If logout fails, the dialog closes before the error is set, so the error dialog replaces it.
     */
    LOGOUT,
    DELETE_ACCOUNT,
    /**
     * Opened by the top bar's save button, with the current display-name and email text as the new
     * values.
     */
    SAVE_ACCOUNT,
    /**
     * Opened by back while edits are unsaved. Confirming closes it and leaves the screen.
     */
    UNSAVED_CHANGES,
}

/**
 * The account form once the user is loaded, a spinner before; a load failure goes to [onError].
 * The avatar's edit badge opens the avatar sheet.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AccountContent(
    modifier: Modifier = Modifier,
    uiState: State<UiState<Unit>>,
    onError: (Throwable) -> Unit,
    avatarUrl: State<String>,
    displayNameData: State<TextFieldData>,
    onDisplayNameChanged: (String) -> Unit,
    emailData: State<TextFieldData>,
    onEmailChanged: (String) -> Unit,
    isAccountConfirmed: State<Boolean>,
    onUnConfirmedAccountClick: () -> Unit,
    onChangePasswordClick: () -> Unit,
    onLogoutClick: () -> Unit,
    onDeleteAccountClick: () -> Unit,
    scope: CoroutineScope,
    sheetState: ModalBottomSheetState,
) {
    // An Error calls onError inside a LaunchedEffect keyed on that Error value, so it runs once
    // per distinct error rather than on every recomposition. Any state other than Error or Success
    // shows the spinner.
    when (val value = uiState.value) {
        is UiState.Error -> LaunchedEffect(value) { onError(value.throwable) }
        is UiState.Success -> AccountSettingsContent(
            modifier = modifier,
            avatarUrl = avatarUrl,
            onEditAvatarClick = { scope.launch { sheetState.show() } },
            displayNameData = displayNameData,
            onDisplayNameChanged = onDisplayNameChanged,
            emailData = emailData,
            onEmailChanged = onEmailChanged,
            isAccountConfirmed = isAccountConfirmed,
            onUnConfirmedAccountClick = onUnConfirmedAccountClick,
            onChangePasswordClick = onChangePasswordClick,
            onLogoutClick = onLogoutClick,
            onDeleteAccountClick = onDeleteAccountClick,
        )
        else -> CenteredProgressIndicator(modifier)
    }
}

/** The account screen's top bar: back, and a save button while there are changes to save. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountTopBar(
    hasUnsavedChanges: State<Boolean>,
    onBack: () -> Unit,
    onSaveClick: () -> Unit,
) {
    TopAppBar(
        title = { Text(stringResource(R.string.account)) },
        navigationIcon = {
            IconButton(onClick = onBack, modifier = Modifier.testTag("backButton")) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.account_top_bar_back))
            }
        },
        actions = {
            if (hasUnsavedChanges.value) {
                // Reading hasUnsavedChanges.value inside the actions slot makes the button appear
                // or vanish as the flag flips. The test tag lets UI tests find it.
                TextButton(onClick = onSaveClick, modifier = Modifier.testTag("saveAccountButton")) {
                    Text(stringResource(R.string.account_save_confirm_positive_button))
                }
            }
        },
    )
}

/** Where the account screen's messages show. */
@Composable
fun AccountSnackbarHost(snackbarHostState: SnackbarHostState) {
    // Messages appear only when they are shown on this same SnackbarHostState.
    SnackbarHost(hostState = snackbarHostState)
}
