/*
 * Binds one resource to the click callback, so a card's no-argument click calls onResourceClick
 * with that resource.
 */
package app.tellania.ui

import fr.sytabex.appelles.core.model.resources.TellaNiaResource

class ResourceClickAction(
    private val onResourceClick: (TellaNiaResource) -> Unit,

    private val resource: TellaNiaResource
) : () -> Unit {
    override fun invoke() {
        this.onResourceClick.invoke(this.resource)
    }
}
