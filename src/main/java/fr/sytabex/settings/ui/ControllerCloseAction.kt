package fr.sytabex.settings.ui

import androidx.navigation.NavHostController

/**
 * Back callback for the privacy screen; invoking it calls popBackStack() on the host.
 */
internal class ControllerCloseAction(
    private val host: NavHostController,
) : () -> Unit {
    override fun invoke() {
        host.popBackStack()
    }
}
