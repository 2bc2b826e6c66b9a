/*
 * Copies every non-null session user into the view model's name, email, avatar and flag states,
 * then marks the avatar loaded.
 */
package app.account.ui

import app.ui.state.UiState
import app.users.UserRole
import fr.sytabex.account.ui.account.AccountViewModel
import kotlinx.coroutines.flow.filterNotNull

class CollectCurrentUserCoroutine(private val viewModel: AccountViewModel) {
  suspend fun run() {
        viewModel.userRepository.session.userFlow().filterNotNull().collect {
            viewModel.updateDisplayName(it.displayName ?: "")
            viewModel.updateEmail(it.email)
            viewModel.avatarUrlState.value = it.photo?.contentUrl
            // ROLE_USER or ROLE_USER_APPROVED sets unsavedChangesState to false below, and any
            // other role sets it to true.
            val isRegularUser = when(it.role) {
                UserRole.ROLE_USER,
                UserRole.ROLE_USER_APPROVED -> true
                else -> false
            }
            viewModel.unsavedChangesState.value = !isRegularUser
            viewModel.avatarState.value = UiState.Success(Unit)
        }

  }

}
