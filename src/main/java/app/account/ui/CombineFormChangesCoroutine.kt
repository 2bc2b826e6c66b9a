/*
 * Writes an unsavedChanges flag to the saved state handle whenever the session user, email or
 * display name emits, comparing the current field values with the saved user.
 */
package app.account.ui

import fr.sytabex.account.ui.account.AccountViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull

class CombineFormChangesCoroutine(private val viewModel: AccountViewModel) {
  suspend fun run() {

        val userFlow = viewModel.userRepository.session.userFlow().filterNotNull()
        // combine waits for one emission from every source, so nothing is written before a
        // non-null user exists.
        combine(userFlow, viewModel.emailFlow, { user, email -> }).combine(
            viewModel.displayNameFlow, { _, _ ->
        }).collectLatest {
            val hasDifferentDisplayName =
                viewModel.displayNameFlow.value.text != viewModel.userRepository.getSavedUser()?.displayName
            val hasDifferentEmail =
                viewModel.emailFlow.value.text != viewModel.userRepository.getSavedUser()?.email
            val isFormValid =
                viewModel.displayNameFlow.value.isValid && viewModel.emailFlow.value.isValid
            // Edited fields that are invalid still give false.
            val hasChanges = isFormValid && (hasDifferentDisplayName || hasDifferentEmail)

            viewModel.savedStateHandle.set("unsavedChanges", hasChanges)
        }

  }

}
