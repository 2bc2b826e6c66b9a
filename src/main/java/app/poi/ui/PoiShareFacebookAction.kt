/*
 * Zero-argument action that calls onShare, if it is set, with the Poi and ShareTarget.Facebook,
 * without checking any Poi field.
 */
package app.poi.ui

import fr.sytabex.map.data.PoiSocialNetwork as ShareTarget
import fr.sytabex.appelles.core.model.resources.Poi

class PoiShareFacebookAction(
    val poi: Poi,
    val onShare: ((Poi, ShareTarget?) -> Unit)?
) : Function0<Unit> {
    override fun invoke() {
        onShare?.invoke(poi, ShareTarget.Facebook)
    }
}
