package app.welcome

import fr.sytabex.app_elles.ui.welcome.WelcomeViewModel

class OnTermsApprovedCoroutine(
    val viewModel: WelcomeViewModel
) {
    suspend operator fun invoke() {
        // Records the approval on the server before moving on.
        viewModel.userService.setTermsApprovalDate()
        viewModel.proceed()
    }
}
