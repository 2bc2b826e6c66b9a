/*
 * Backs an account-editing screen. It keeps the display-name and e-mail form fields in the
 * SavedStateHandle, fills them from the repository's saved user, and tracks whether they differ
 * from that user. The init block starts three coroutines. One fills the fields. One copies the
 * session user's avatar address, confirmation status and loaded state into flows. One works out
 * the unsaved-changes flag. An avatar upload compresses the photo on the IO dispatcher and then
 * uploads it and refreshes the user, while avatar deletion is handed to AvatarDeletionCoroutine
 * along with this view model.
 */
package fr.sytabex.account.ui.account

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.coroutines.CoroutinesDispatcherProvider
import app.form.DisplayNameRules
import app.storage.UsersRepository
import app.ui.message.TextFieldData
import app.ui.state.LoadState
import app.ui.state.UiState
import app.account.ui.AvatarDeletionCoroutine
import app.account.ui.CompressPhotoFileCoroutine
import app.users.UserRole
import app.validation.TextPatterns as EmailValidator
import app.validation.TextPatterns
import analytics.AnalyticsEvents
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import fr.sytabex.appellescommons.DomainError
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AccountViewModel(
    analyticsService: AnalyticsEvents,
    coroutinesDispatcherProvider: CoroutinesDispatcherProvider,
    internal val userRepository: UsersRepository,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    companion object {
        /**
         * These are the keys under which the form state lives in savedStateHandle. Renaming one
         * drops any value restored from an earlier process.
         */
        const val DISPLAY_NAME = "displayName"
        const val EMAIL = "email"
        const val UNSAVED_CHANGES = "unsavedChanges"
    }

    private val analyticsService = analyticsService
    private val coroutinesDispatcherProvider = coroutinesDispatcherProvider

    val fileProviderAuthority: String = "fr.sytabex.app_elles.fileprovider"

    private val avatarState = MutableStateFlow<LoadState>(LoadState.Idle)
    val avatarStateFlow: StateFlow<LoadState> = avatarState.asStateFlow()

    private val avatarUrlState = MutableStateFlow<String?>(null)
    val avatarUrlFlow: StateFlow<String?> = avatarUrlState.asStateFlow()

    /**
     * The default is an empty, invalid field, which is exactly the case in which
     * AccountViewModelLoadCoroutine replaces it with the saved user's value.
     */
    val displayNameFlow = savedStateHandle.getStateFlow(DISPLAY_NAME, TextFieldData(text = "", isValid = false))
    val emailFlow = savedStateHandle.getStateFlow(EMAIL, TextFieldData(text = "", isValid = false))

    val unsavedChangesFlow = savedStateHandle.getStateFlow(UNSAVED_CHANGES, false)
    /**
     * This is written only by CombineFormChangesCoroutine and is not persisted. It reads false
     * until the combine makes its first emission.
     */
    private val unsavedChangesState = MutableStateFlow(false)
    val unsavedChangesStateFlow: StateFlow<Boolean> = unsavedChangesState.asStateFlow()

    /** The account form's state: Success once the saved user is shown. */
    val accountState = MutableStateFlow<UiState<Unit>>(UiState.Loading)

    /** True once the user has confirmed the account's e-mail address. */
    val accountConfirmation = MutableStateFlow(false)

    /** The avatar's address, empty when the user has none. */
    val avatar: StateFlow<String> = avatarUrlState.map { it.orEmpty() }.stateIn(viewModelScope, SharingStarted.Eagerly, "")

    // Started only once every flow above is initialized
    init {
        AccountViewModelLoadCoroutine()
        CollectCurrentUserCoroutine()
        CombineFormChangesCoroutine()
    }

    /**
     * Both callbacks run in viewModelScope after the work ends, so they are dropped if the view
     * model is cleared first.
     */
    fun onAvatarPhotoSelected(
        path: String,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        viewModelScope.launch {
            val photoFile = File(path)

            // The same File is uploaded afterwards, so the compression step must finish before its
            // URI is built.
            withContext(coroutinesDispatcherProvider.ioDispatcher) {
                CompressPhotoFileCoroutine(photoFile).run()
            }

            val avatarUri = Uri.fromFile(photoFile)
            // An address that starts with http, in any letter case, counts as already remote: it
            // skips the repository and succeeds at once.
            val result = if (avatarUri.toString().startsWith(prefix = "http", ignoreCase = true)) {
                Result.success(Unit)
            } else {
                // The upload's failure short-circuits; on success, refreshUser's own Result
                // becomes the final result.
                userRepository.addSavedUserPhoto(avatarUri.toString())
                    .fold(
                        onSuccess = { userRepository.refreshUser() },
                        onFailure = { error -> Result.failure(error) }
                    )
            }

            // Analytics are recorded only on success, and before the caller's onSuccess runs.
            result.fold(
                onSuccess = {
                    analyticsService.trackAvatarImported()
                    onSuccess()
                },
                onFailure = { error ->
                    onError(error)
                }
            )
        }
    }

    /**
     * This fills only fields that are empty or invalid, so valid edits restored after process
     * death survive. For example, a restored valid "Ann" is kept, while a restored "" becomes the
     * saved user's name. With no saved user the text stays "", and its validity is whether ""
     * matches the pattern.
     */
    private fun AccountViewModelLoadCoroutine() {
        viewModelScope.launch {

            val updatedDisplayName = if (displayNameFlow.value.text.isEmpty() || !displayNameFlow.value.isValid) {
                TextFieldData(
                    text = userRepository.getSavedUser()?.displayName.orEmpty(),
                    isValid = userRepository.getSavedUser()?.displayName.orEmpty().matches(DisplayNameRules.displayNamePattern)
                )
            } else {
                displayNameFlow.value
            }

            val updatedEmail = if (emailFlow.value.text.isEmpty() || !emailFlow.value.isValid) {
                TextFieldData(
                    text = userRepository.getSavedUser()?.email.orEmpty(),
                    isValid = TextPatterns.EMAIL_ADDRESS.matcher(userRepository.getSavedUser()?.email.orEmpty()).matches()
                )
            } else {
                emailFlow.value
            }

            // Writing these keys updates displayNameFlow and emailFlow, which in turn re-runs the
            // combine in CombineFormChangesCoroutine.
            savedStateHandle[DISPLAY_NAME] = updatedDisplayName
            savedStateHandle[EMAIL] = updatedEmail
        }
    }

    /**
     * A null user clears the avatar address but leaves accountState and accountConfirmation as
     * they were. accountState turns Success on the first non-null user and is never set back to
     * Loading here.
     */
    private fun CollectCurrentUserCoroutine() {
        viewModelScope.launch {
            userRepository.session.userFlow.collect { user ->
                avatarUrlState.update { user?.photo?.contentUrl }
                if (user != null) {
                    // Every role above the two regular user roles has a confirmed e-mail address.
                    accountConfirmation.value = user.role != UserRole.ROLE_USER && user.role != UserRole.ROLE_USER_APPROVED
                    accountState.value = UiState.Success(Unit)
                }
            }
        }
    }

    /**
     * The form has no changes only when both fields equal the saved user's values and are valid.
     * For example, with a saved name "Ann", typing "Anna" gives true and typing "Ann" again gives
     * false. An invalid field counts as changed even if its text matches. The flag is recomputed
     * only when a field changes, not when the saved user changes.
     */
    private fun CombineFormChangesCoroutine() {
        viewModelScope.launch {
            combine(
                displayNameFlow,
                emailFlow
            ) { displayName, email ->
                val displayNameUnchanged =
                    displayName.text == userRepository.getSavedUser()?.displayName.orEmpty() && displayName.isValid
                val emailUnchanged = email.text == userRepository.getSavedUser()?.email.orEmpty() && email.isValid

                !(displayNameUnchanged && emailUnchanged)
            }.distinctUntilChanged()
                .collect { hasChanges ->
                    unsavedChangesState.update { hasChanges }
                }
        }
    }

    /**
     * The Result is built only to read isSuccess, so isValid equals the pattern match.
     */
    fun updateDisplayName(displayName: String) {
        savedStateHandle[DISPLAY_NAME] = TextFieldData(
            text = displayName,
            isValid = (
                if (displayName.matches(DisplayNameRules.displayNamePattern)) Result.success(Unit)
                else Result.failure(DomainError.InvalidDisplayName())
                ).isSuccess
        )
    }

    /**
     * Both the EMAIL_ADDRESS matcher and EmailValidator.isValid must pass; EmailValidator is an
     * alias of TextPatterns.
     */
    fun updateEmail(email: String) {
        savedStateHandle[EMAIL] = TextFieldData(
            text = email,
            isValid = (
                if (TextPatterns.EMAIL_ADDRESS.matcher(email).matches() && EmailValidator.isValid(email)) Result.success(Unit)
                else Result.failure(AppEllesDomainErrors.InvalidEmail())
                ).isSuccess
        )
    }

    /** Removes the user's avatar on the server, then reloads the user. */
    fun deleteAvatar(onError: (Throwable) -> Unit, onSuccess: () -> Unit) {
        // This runs in viewModelScope, so clearing the view model cancels the deletion along with
        // its callbacks.
        viewModelScope.launch { AvatarDeletionCoroutine(this@AccountViewModel, onError, onSuccess).run() }
    }

}
