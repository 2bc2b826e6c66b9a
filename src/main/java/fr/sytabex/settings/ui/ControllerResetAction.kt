package fr.sytabex.settings.ui

import androidx.navigation.NavHostController

/**
 * Back callback for the social links screen; invoking it calls popBackStack() on the host.
 */
internal class ControllerResetAction(
    private val host: NavHostController,
) : () -> Unit {
    override fun invoke() {
        host.popBackStack()
    }
}
