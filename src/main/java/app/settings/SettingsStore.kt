package app.settings

import app.onboarding.OnboardingDestination
import app.usecase.SuspendParamCall

/**
 * Tells the welcome screen which screen to open first: the onboarding or the home screen.
 */
interface SettingsStore : SuspendParamCall<OnboardingDestination, Unit>
