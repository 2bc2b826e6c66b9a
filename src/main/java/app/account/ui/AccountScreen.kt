/*
 * Builds the account screen: it passes the view model's state into AccountModalBottomSheetLayout
 * and draws dialogs on top of it from remembered state. A new avatar can come from the camera or
 * from the gallery. For the camera, the app creates a temp file, makes a FileProvider URI for it
 * and grants that URI to camera apps; for the gallery, the picked image is copied into a cache
 * file. Both routes end in model.onAvatarPhotoSelected with a file path. The dialog state shows at
 * most one AccountDialog at a time, the error state drives ErrorDialog, and snackbar messages
 * travel through a shared flow.
 */
package app.account.ui

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import fr.sytabex.account.ui.account.AccountViewModel
import java.io.File
import java.io.IOException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import timber.log.Timber
import app.permissions.ui.CameraPermissionsNotGrantedDialog
import app.deleteaccount.DeleteAccountDialog
import logout.dialog.ui.LogOutDialog
import brirora.dialog.BriroRaDialog
import confirmaccount.ConfirmAccountDialog
import app.ui.message.SnackBarMessage
import app.support.UnsavedChangesDialog

@OptIn(ExperimentalPermissionsApi::class, androidx.compose.material.ExperimentalMaterialApi::class)
@Composable
fun AccountScreen(
    modifier: Modifier = Modifier,
    model: AccountViewModel = hiltViewModel(),
    onBack: () -> Unit,
    onChangePasswordClick: () -> Unit,
) {
    val ctx = LocalContext.current

    // With replay 0, an emission is delivered only to collectors that are active at that moment.
    // The layout below collects this flow with collectAsState(null) while it is composed, so it
    // starts as null and then holds the latest message.
    val snackBarMessages = remember { MutableSharedFlow<SnackBarMessage>(0) }
    val scope = rememberCoroutineScope()
    val error = remember { mutableStateOf<Throwable?>(null) }
    // TakePicture only returns a Boolean, so the capture callback reads the written file's path
    // from here; it is set before the camera is launched.
    val tmpAvatarFileName = remember { mutableStateOf<String?>(null) }
    // Clicking only sets this flag; the composition block at the end of this function checks
    // permissions, then either launches the camera or shows the permission dialog.
    val takeAvatarPhoto = remember { mutableStateOf(false) }

    // Before Android 10 the camera also needs write access to external storage
    val needsWrite = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q

    // allPermissionsGranted needs every entry in this list, so below Q the camera flow waits for
    // both permissions.
    val permissions = if (needsWrite) {
        listOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    } else listOf(Manifest.permission.CAMERA)
    val permissionsState = rememberMultiplePermissionsState(permissions)

    // Set just before the capture launcher starts, so createIntent can read it and grant camera
    // apps access to this URI.
    val avatarUri = remember { mutableStateOf<Uri?>(null) }
    val dialog = remember { mutableStateOf<AccountDialog?>(null) }

    // Construction of avatar capture Intent
    val avatarCaptureSuccess = object : ActivityResultContracts.TakePicture() {
        // The camera app writes into a content URI that belongs to this app, so each activity that
        // can handle the intent gets read and write permission on it. If none match, the loop does
        // nothing and the intent is returned as built.
        override fun createIntent(context: android.content.Context, input: Uri): Intent {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, input)
                .putExtra("android.intent.extras.CAMERA_FACING", 1)
            avatarUri.value?.let { uri ->
                val resInfoList = context.packageManager
                    .queryIntentActivities(intent, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY)
                for (resolveInfo in resInfoList) {
                    val packageName = resolveInfo.activityInfo.packageName
                    context.grantUriPermission(
                        packageName, uri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                }
            }
            return intent
        }
    }

    // success reports whether the camera saved the picture. On true, the stored path is uploaded
    // through the view model and any failure opens the error dialog; on false, or if no path is
    // stored, nothing happens.
    val avatarPhotoCaptureLauncher = rememberLauncherForActivityResult(avatarCaptureSuccess) { success ->
        if (success) {
            tmpAvatarFileName.value?.let { path -> model.onAvatarPhotoSelected(path, {}, { error.value = it }) }
        }
    }

    // uri is null when the user cancels the picker, and then the callback does nothing.
    val avatarPhotoPickerLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let { uriSelected ->
             // Copy the picked image into a cache file that can be uploaded
             val path = try {
                 // If openInputStream returns null, input!! throws inside use. The catch below
                 // handles that the same way as an I/O or permission failure: it logs the error
                 // and leaves path null.
                 val file = File.createTempFile("avatar", ".jpeg", ctx.cacheDir)
                 val inputStream = ctx.contentResolver.openInputStream(uriSelected)
                 inputStream.use { input -> file.outputStream().use { output -> input!!.copyTo(output) } }
                 file.path
             } catch (e: Exception) {
                 Timber.e(e)
                 null
             }

             // emit is a suspend function, so the import-error message is sent from the remembered
             // coroutine scope.
             if (path == null) {
                 scope.launch { snackBarMessages.emit(SnackBarMessage.AvatarImportError) }
             } else {
                 model.onAvatarPhotoSelected(path, {}, { error.value = it })
             }
        }
    }

    // The layout gets State holders rather than plain values, so it reads the latest view-model
    // values itself when it recomposes.
    AccountModalBottomSheetLayout(
        modifier = modifier,
        uiState = model.accountState.collectAsState(),
        hasUnsavedChanges = model.unsavedChangesStateFlow.collectAsState(),
        snackBarMessage = snackBarMessages.collectAsState(null),
        avatartUrl = model.avatar.collectAsState(),
        onTakePhotoClick = { takeAvatarPhoto.value = true },
        onPickPhotoFromGalleryClick = {
            avatarPhotoPickerLauncher.launch(
                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
            )
        },
        onAvatarDeletionRequested = { model.deleteAvatar({ error.value = it }, onSuccess = {}) },
        displayNameData = model.displayNameFlow.collectAsState(),
        onDisplayNameChanged = model::updateDisplayName,
        emailData = model.emailFlow.collectAsState(),
        onEmailChanged = model::updateEmail,
        isAccountConfirmed = model.accountConfirmation.collectAsState(),
        onUnConfirmedAccountClick = { dialog.value = AccountDialog.ACCOUNT_CONFIRMATION },
        onChangePasswordClick = onChangePasswordClick,
        onLogoutClick = { dialog.value = AccountDialog.LOGOUT },
        onDeleteAccountClick = { dialog.value = AccountDialog.DELETE_ACCOUNT },
        onSaveClick = { dialog.value = AccountDialog.SAVE_ACCOUNT },
        onError = { error.value = it },
        onBack = {
            if (model.unsavedChangesStateFlow.value) {
                // The StateFlow value is read when back is pressed. With unsaved edits, the
                // confirm dialog is shown instead of leaving the screen.
                dialog.value = AccountDialog.UNSAVED_CHANGES
            } else {
                onBack()
            }
        },
    )

    // Every dialog closes by setting this back to null, which removes it from the composition in
    // the next pass.
    when (dialog.value) {
        AccountDialog.ACCOUNT_CONFIRMATION -> ConfirmAccountDialog(
            onConfirmationEmailSent = {
                dialog.value = null
                scope.launch { snackBarMessages.emit(SnackBarMessage.ConfirmationEmailSent) }
            },
            onDismiss = { dialog.value = null },
            onError = { error.value = it },
        )
        AccountDialog.LOGOUT -> LogOutDialog(
            onDismiss = { dialog.value = null },
            onError = {
                dialog.value = null
                error.value = it
            },
        )
        AccountDialog.DELETE_ACCOUNT -> DeleteAccountDialog(
            onDismiss = { dialog.value = null },
            onError = {
                dialog.value = null
                error.value = it
            },
        )
        // The current edited display name and email texts are handed to the save dialog. A
        // successful save closes it and shows the message the dialog returns.
        AccountDialog.SAVE_ACCOUNT -> BriroRaDialog(
            newDisplayName = model.displayNameFlow.collectAsState().value.text,
            newEmail = model.emailFlow.collectAsState().value.text,
            onModificationSaved = { message ->
                dialog.value = null
                scope.launch { snackBarMessages.emit(message) }
            },
            onDismiss = { dialog.value = null },
            onError = {
                dialog.value = null
                error.value = it
            },
        )
        // Confirming leaves the screen through onBack without saving the pending edits.
        AccountDialog.UNSAVED_CHANGES -> UnsavedChangesDialog(
            onConfirm = {
                dialog.value = null
                onBack()
            },
            onDismiss = { dialog.value = null },
        )
        null -> {}
    }

    if (takeAvatarPhoto.value) {
        if (permissionsState.allPermissionsGranted) {
            // The flag is cleared first so that recompositions caused by the state writes below do
            // not create another file and launch the camera again. Without permission the flag
            // stays set, so the dialog stays up until it is dismissed or the permissions change.
            takeAvatarPhoto.value = false
            // Temporary file the camera app writes the picture to
            val file = try {
                // A null directory means external storage is not available. It is turned into an
                // IOException so that it goes through the same log-and-skip path as a failed
                // createTempFile.
                val externalFilesDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    ?: throw IOException()
                File.createTempFile("demo_avatar", ".jpg", externalFilesDir)
            } catch (e: IOException) {
                Timber.e(e)
                null
            }
            if (file != null) {
                // The path is stored before the launch so that the result callback can upload this
                // exact file.
                tmpAvatarFileName.value = file.path
                // Turns the file into a content URI under the view model's provider authority, so
                // the camera app can write to it without direct file access.
                val uri: Uri? = FileProvider.getUriForFile(ctx, model.fileProviderAuthority, file)
                if (uri == null) {
                    Timber.d("Could not create an avatar file URI")
                }
                if (uri != null) {
                    avatarUri.value = uri
                    avatarPhotoCaptureLauncher.launch(uri)
                }
            }
        } else {
            CameraPermissionsNotGrantedDialog(
                permissionsState = permissionsState,
                onDismiss = { takeAvatarPhoto.value = false },
            )
        }
    }

    // Any callback above that reports a Throwable ends up here; dismissing the dialog clears the
    // error.
    error.value?.let { throwable ->
        ErrorDialog(
            error = throwable,
            onDismissRequest = { error.value = null },
        )
    }
}
