package navigation

/**
 * The watch app's navigation destinations.
 */
sealed class Screen(val route: String) {
    object Home : Screen("home")
    object Alert : Screen("alert")
}
