package fr.sytabex.account.ui.dialogs.deleteaccount

import androidx.lifecycle.ViewModel
import app.user2.UserAccountDeletionUseCase
import app.user2.UserAccountDeletionUseCaseImpl

/**
 * Built with the Impl but stored through the UserAccountDeletionUseCase interface.
 */
class DeleteAccountDialogViewModel(
    accountService: UserAccountDeletionUseCaseImpl
) : ViewModel() {
    private val accountService: UserAccountDeletionUseCase = accountService
}
