package app.onboarding

/**
 * Where the app goes after the welcome screen or a login: the onboarding, the home screen or the
 * login screen.
 */
enum class OnboardingDestination {
    ON_BOARDING,
    HOME,
    LOGIN,
}
