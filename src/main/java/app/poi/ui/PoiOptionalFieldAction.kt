/*
 * Zero-argument action that calls onShare with the Poi and a null ShareTarget, but only when the
 * Poi's website is non-null.
 */
package app.poi.ui

import fr.sytabex.map.data.PoiSocialNetwork as ShareTarget
import fr.sytabex.appelles.core.model.resources.Poi

class PoiOptionalFieldAction(
    val poi: Poi,
    val onShare: ((Poi, ShareTarget?) -> Unit)?
) : Function0<Unit> {
    override fun invoke() {
        if (poi.website != null) {
            onShare?.invoke(poi, null)
        }
    }
}
