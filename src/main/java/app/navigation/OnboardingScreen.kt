package app.navigation

/**
 * The onboarding screens, in the order the onboarding goes through them; [route] is the screen's
 * route in the onboarding nav graph. HOME leaves the onboarding.
 */
enum class OnboardingScreen(val route: String) {
    PRESENTATION("presentation"),
    PERMISSIONS("permissions"),
    LOGIN("login"),
    SIGNUP("signup"),
    SECTOR_SELECTION("sector_selection"),
    FINISH("finish"),
    HOME("home"),
}
