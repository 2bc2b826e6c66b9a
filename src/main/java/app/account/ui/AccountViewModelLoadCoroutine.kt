/*
 * Loads account data by asking the view model's repository to sync the user.
 */
package app.account.ui

import fr.sytabex.account.ui.account.AccountViewModel

class AccountViewModelLoadCoroutine(private val viewModel: AccountViewModel) {
  suspend fun run() {
    viewModel.userRepository.syncUser()

  }

}
