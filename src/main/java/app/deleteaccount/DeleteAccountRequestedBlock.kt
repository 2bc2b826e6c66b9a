package app.deleteaccount

import fr.sytabex.account.ui.dialogs.deleteaccount.DeleteAccountDialogViewModel

/**
 * Block executed when the user confirms to delete the account of the current user.
 */
internal class DeleteAccountRequestedBlock(
    private val viewModel: DeleteAccountDialogViewModel,
    private val onError: (Throwable) -> Unit,
    private val onSuccess: () -> Unit,
) {
    suspend operator fun invoke() {

        // Exactly one of onSuccess or onError runs, once deleteOwnAccount returns. The argument
        // passed to it here is null.
        val error = viewModel.accountService(null).exceptionOrNull()
        if (null == error)
            onSuccess()
        else
            onError(error)
    }
}
