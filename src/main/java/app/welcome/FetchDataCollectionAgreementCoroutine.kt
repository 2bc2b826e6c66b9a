/*
 * Reads a boolean preference, then either fetches the terms approval instruction or sets the view
 * model's loading state to true.
 */
package app.welcome

import fr.sytabex.app_elles.ui.welcome.WelcomeViewModel

class FetchDataCollectionAgreementCoroutine(
    val viewModel: WelcomeViewModel
) {
    suspend operator fun invoke() {
        runCatching { viewModel.preferencesService.execute(null) }
            .onSuccess {
                if (it) {
                    viewModel.fetchTermsApprovalInstruction()
                } else {
                    viewModel.loadingState.value = true
                }
            }
            .onFailure {
                // A failed preference read falls back to fetching the instruction.
                viewModel.fetchTermsApprovalInstruction()
            }
    }
}
