/*
 * Callback that forwards each route string to the settings activity's onOpenRoute.
 */
package fr.sytabex.settings.ui

internal class SettingsRouteDispatcher(
    private val activity: SettingsActivity,
) : (String) -> Unit {
    override fun invoke(route: String) {
        activity.onOpenRoute(route)
    }
}
