/*
 * Zero-argument wrapper that passes the stored Poi to onClick with no condition; a null onClick
 * does nothing.
 */
package app.poi.ui

import fr.sytabex.appelles.core.model.resources.Poi

class PoiSecondaryAction(
    val poi: Poi,
    val onClick: ((Poi) -> Unit)?
) : Function0<Unit> {
    override fun invoke() {
        onClick?.invoke(poi)
    }
}
