/*
 * Zero-argument action that forwards the Poi to onClick only when the Poi's facebook field is
 * non-null.
 */
package app.poi.ui

import fr.sytabex.appelles.core.model.resources.Poi

class PoiIfAvailableAction(
    val poi: Poi,
    val onClick: ((Poi) -> Unit)?
) : Function0<Unit> {
    override fun invoke() {
        if (poi.facebook != null) {
            onClick?.invoke(poi)
        }
    }
}
