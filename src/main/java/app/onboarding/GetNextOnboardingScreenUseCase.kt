/*
 * Contract for a suspend call that maps the current onboarding screen, or none, to the next one.
 */
package app.onboarding

import app.navigation.OnboardingScreen
import app.usecase.SuspendParamCall

public interface GetNextOnboardingScreenUseCase: SuspendParamCall<OnboardingScreen, GetNextOnboardingScreenUseCase.Params> {

    public data class Params(val currentScreen: OnboardingScreen?)
}
