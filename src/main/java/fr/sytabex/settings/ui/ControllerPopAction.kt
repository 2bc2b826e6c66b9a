package fr.sytabex.settings.ui

import androidx.navigation.NavHostController

/**
 * Finish callback for the settings sector selector; invoking it calls popBackStack() on the host.
 */
internal class ControllerPopAction(
    private val host: NavHostController,
) : () -> Unit {
    override fun invoke() {
        host.popBackStack()
    }
}
