/*
 * Deletes the saved avatar, refreshes the user, then reports failure or success.
 */
package app.account.ui

import fr.sytabex.account.ui.account.AccountViewModel

class AvatarDeletionCoroutine(private val viewModel: AccountViewModel, private val onError: (Throwable) -> Unit, private val onSuccess: () -> Unit) {
  suspend fun run() {
        viewModel.userRepository.deleteSavedUserPhoto().let { result ->
            if (result.isSuccess) {
                viewModel.userRepository.refreshUser()
            } else {
                result
            }
        }.exceptionOrNull()?.let {
            onError(it)
        } ?: run {
            onSuccess()
        }
  }

}
