/*
 * Builds the account screen as a modal bottom sheet holding an avatar editor, laid over a Scaffold
 * with a top bar, a snackbar host and the account content. Data comes in as State holders and user
 * actions go out through callbacks. The coroutine scope and sheet state created here are shared
 * between the sheet, the back handler and AccountContent. Incoming snackbar messages are resolved
 * from string resources and shown through one remembered host.
 */
package app.account.ui

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.ui.message.SnackBarMessage
import app.ui.message.TextFieldData
import app.ui.state.UiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Avatar actions inside the sheet run their callback first and then hide the sheet; all other
 * actions pass straight through to the top bar or content.
 */
@ExperimentalMaterialApi
@Composable
fun AccountModalBottomSheetLayout(
    modifier: Modifier = Modifier,
    uiState: State<UiState<Unit>>,
    hasUnsavedChanges: State<Boolean>,
    snackBarMessage: State<SnackBarMessage?>,
    avatartUrl: State<String>,
    onTakePhotoClick: () -> Unit,
    onPickPhotoFromGalleryClick: () -> Unit,
    onAvatarDeletionRequested: () -> Unit,
    displayNameData: State<TextFieldData>,
    onDisplayNameChanged: (String) -> Unit,
    emailData: State<TextFieldData>,
    onEmailChanged: (String) -> Unit,
    isAccountConfirmed: State<Boolean>,
    onUnConfirmedAccountClick: () -> Unit,
    onChangePasswordClick: () -> Unit,
    onLogoutClick: () -> Unit,
    onDeleteAccountClick: () -> Unit,
    onSaveClick: () -> Unit,
    onError: (Throwable) -> Unit,
    onBack: () -> Unit,
) {
    // Bound to this composition; lets non-suspending click and back handlers call the suspending
    // sheet hide(), and is shared with AccountContent.
    val scope: CoroutineScope = rememberCoroutineScope()
    // Used only to turn a snackbar message's resource id into text.
    val context: Context = LocalContext.current

    // Starts hidden; the same instance goes to the layout and to AccountContent, so both work on
    // one sheet.
    val sheetState: ModalBottomSheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden
    )

    // Remembered so the same host, and any snackbar it is showing, survives recomposition.
    val snackbarHostState: SnackbarHostState = remember { SnackbarHostState() }

    // Keyed on the message, so a new value cancels the running effect, which removes its snackbar,
    // while an equal value does not restart it.
    LaunchedEffect(snackBarMessage.value) {
        // A null message means there is nothing to show.
        val currentSnackBarMessage: SnackBarMessage = snackBarMessage.value ?: return@LaunchedEffect
        val text: String = context.getString(currentSnackBarMessage.text)
        // Suspends until the snackbar is dismissed or its duration ends.
        snackbarHostState.showSnackbar(
            message = text,
            duration = currentSnackBarMessage.duration
        )
    }

    BackHandler {
        // Any value other than Hidden counts as open, so the first back press closes the sheet and
        // only a later one calls onBack.
        if (sheetState.currentValue != ModalBottomSheetValue.Hidden)  // bottom sheet is visible
            scope.launch { sheetState.hide() }
        else
            onBack()
    }

    // Each sheet action hides the sheet in a coroutine, so the callback has already run before the
    // sheet animates away.
    ModalBottomSheetLayout(
        sheetContent = {
            AvatarEditor(
                avatarUrl = avatartUrl,
                onCameraClick = {
                    onTakePhotoClick()
                    scope.launch { sheetState.hide() }
                },
                onGalleryClick = {
                    onPickPhotoFromGalleryClick()
                    scope.launch { sheetState.hide() }
                },
                onDeleteClick = {
                    onAvatarDeletionRequested()
                    scope.launch { sheetState.hide() }
                }
            )
        },
        modifier = modifier,
        sheetState = sheetState,
        sheetShape = RoundedCornerShape(
            topStart = 16.dp,
            topEnd = 16.dp,
            bottomEnd = 0.dp,
            bottomStart = 0.dp
        ),
        sheetBackgroundColor = MaterialTheme.colorScheme.background
    ) {
        // Scaffold gets the same modifier as the sheet layout, and its inner padding goes to the
        // content so it clears the top bar.
        Scaffold(
            modifier = modifier,
            topBar = {
                AccountTopBar(
                    hasUnsavedChanges = hasUnsavedChanges,
                    onBack = onBack,
                    onSaveClick = onSaveClick
                )
            },
            snackbarHost = {
                AccountSnackbarHost(snackbarHostState = snackbarHostState)
            },
            content = {
                AccountContent(
                    modifier = Modifier.padding(it),
                    uiState = uiState,
                    onError = onError,
                    avatarUrl = avatartUrl,
                    displayNameData = displayNameData,
                    onDisplayNameChanged = onDisplayNameChanged,
                    emailData = emailData,
                    onEmailChanged = onEmailChanged,
                    isAccountConfirmed = isAccountConfirmed,
                    onUnConfirmedAccountClick = onUnConfirmedAccountClick,
                    onChangePasswordClick = onChangePasswordClick,
                    onLogoutClick = onLogoutClick,
                    onDeleteAccountClick = onDeleteAccountClick,
                    scope = scope,
                    sheetState = sheetState
                )
            }
        )
    }

}
