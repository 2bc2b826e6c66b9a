/*
 * Asks the next-screen use case which onboarding screen follows a given one and publishes the
 * answer on screenChannel, which the activity collects to navigate.
 */
package fr.sytabex.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.navigation.OnboardingScreen as ScreenInstruction
import app.onboarding.GetNextOnboardingScreenUseCase
import app.onboarding.GetNextOnboardingScreenUseCaseImpl
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class OnBoardingViewModel(
    private val repository: GetNextOnboardingScreenUseCaseImpl
) : ViewModel() {

    /**
     * Replays the last screen to new collectors, so a collector started later still receives it.
     */
    val screenChannel = MutableSharedFlow<ScreenInstruction>(1)

    fun fetchScreenInstructions(current: ScreenInstruction?) {
        viewModelScope.launch {
            val result = repository.execute(GetNextOnboardingScreenUseCase.Params(current))
            // A failed lookup emits nothing, so the screen stays as it is.
            if (result.isSuccess) {
                screenChannel.emit(result.getOrThrow())
            }
        }
    }

    /** Reports [step] as the current screen; the screen after it arrives through screenChannel. */
    fun navigateTo(step: ScreenInstruction) = fetchScreenInstructions(step)
}
