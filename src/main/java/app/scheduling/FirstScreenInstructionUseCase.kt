/*
 * Picks the first screen, wrapped in a Result: onboarding when the onboarding check says it is
 * needed or fails, home otherwise.
 */
package app.scheduling

import app.settings.SettingsStore
import app.onboarding.OnboardingDestination as FirstScreen
import app.onboarding.IsOnBoardingNeededUseCase
import app.onboarding.IsOnBoardingNeededUseCaseImpl

class FirstScreenInstructionUseCase(
    settingsRepository: IsOnBoardingNeededUseCaseImpl,
) : SettingsStore {
    /**
     * The constructor takes the implementation, but the field is typed to the interface, so only
     * invoke is relied on.
     */
    private val settingsRepository: IsOnBoardingNeededUseCase = settingsRepository

    /**
     * The Result is always a success, since every check outcome maps to a screen.
     */
    override suspend fun invoke(data: Unit?): Result<FirstScreen> = Result.success(getScreenInstruction())

    // A failed check falls back to the onboarding.
    suspend fun getScreenInstruction(): FirstScreen {
        val isOnBoardingNeeded = settingsRepository.invoke()
        return isOnBoardingNeeded.fold(
            onSuccess = { needed ->
                if (needed) {
                    FirstScreen.ON_BOARDING
                } else {
                    FirstScreen.HOME
                }
            },
            onFailure = { FirstScreen.ON_BOARDING },
        )
    }
}
