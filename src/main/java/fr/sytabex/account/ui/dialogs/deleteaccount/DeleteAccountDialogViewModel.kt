package fr.sytabex.account.ui.dialogs.deleteaccount

import androidx.lifecycle.ViewModel
import app.user2.UserAccountDeletionUseCase
import app.deleteaccount.DeleteAccountRequestedBlock
import app.user2.StoredUserValidator as UserAccountDeletionUseCaseImpl

/**
 * Built with the Impl but stored through the UserAccountDeletionUseCase interface.
 */
class DeleteAccountDialogViewModel(
    accountService: UserAccountDeletionUseCaseImpl
) : ViewModel() {
    val accountService: UserAccountDeletionUseCase = accountService

    /** Deletes the user's account; [onSuccess] runs once it is done, [onError] gets the failure. */
    suspend fun deleteAccountRequested(onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        DeleteAccountRequestedBlock(this, onError, onSuccess)()
    }
}
