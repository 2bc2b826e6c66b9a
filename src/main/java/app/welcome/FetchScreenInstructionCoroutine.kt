/*
 * Loads the first screen instruction into the view model's start destination.
 */
package app.welcome

import app.onboarding.OnboardingDestination as StartDestination
import fr.sytabex.app_elles.ui.welcome.WelcomeViewModel

class FetchScreenInstructionCoroutine(
    val viewModel: WelcomeViewModel
) {

    suspend operator fun invoke() {
        viewModel.getFirstScreenInstructionUseCase(null).onSuccess {
            viewModel.startDestination.value = it
        }.onFailure {
            // Any failure of the use case falls back to the login destination.
            viewModel.startDestination.value = StartDestination.LOGIN
        }
    }
}
