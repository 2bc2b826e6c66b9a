/*
 * Callback that pops the host's navigation back stack when invoked.
 */
package fr.sytabex.settings.ui

import androidx.navigation.NavHostController

internal class ControllerDismissAction(
    private val host: NavHostController,
) : () -> Unit {
    override fun invoke() {
        host.popBackStack()
    }
}
