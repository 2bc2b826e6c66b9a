package app.poi.ui

import fr.sytabex.map.data.PoiSocialNetwork as ShareTarget
import fr.sytabex.appelles.core.model.resources.Poi

// Shares the given POI on Instagram through the optional share callback.
class InstagramShareAction (
    private val poi: Poi,
    private val onShare: ((Poi, ShareTarget) -> Unit)?
) : () -> Unit {
    /**
     * Does nothing when no callback was given; the target is always Instagram.
     */
    override fun invoke() {
        onShare?.invoke(poi, ShareTarget.Instagram)
    }
}
