package app.poi.ui

import fr.sytabex.map.data.PoiSocialNetwork as ShareTarget
import fr.sytabex.appelles.core.model.resources.Poi

// Shares the given POI on LinkedIn through the optional share callback.
class LinkedInShareAction (
    private val poi: Poi,
    private val onShare: ((Poi, ShareTarget) -> Unit)?
) : () -> Unit {
    /**
     * Does nothing when no callback was given; the target is always LinkedIn.
     */
    override fun invoke() {
        onShare?.invoke(poi, ShareTarget.LinkedIn)
    }
}
