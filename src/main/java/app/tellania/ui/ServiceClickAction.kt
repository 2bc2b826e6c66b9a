/*
 * Binds one service to a per-service click callback, giving each card a no-argument handler.
 */
package app.tellania.ui

import fr.sytabex.appelles.core.model.resources.TellaNia

class ServiceClickAction(
    private val service: TellaNia,
    private val onClick: (TellaNia) -> Unit
) : () -> Unit {
    override fun invoke() {
        onClick(service)
    }
}
