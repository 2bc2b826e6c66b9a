package app.welcome

import fr.sytabex.app_elles.ui.welcome.WelcomeViewModel

class OnTermsApprovedCoroutine(
    val viewModel: WelcomeViewModel
) {
    suspend operator fun invoke() {
        // Logs any existing session out before moving on.
        viewModel.userService.logout()
        viewModel.proceed()
    }
}
