/*
 * Opens either a POI's website or one of its social network links through the external content
 * service and tracks the click. A null network selects the website, and a missing link does
 * nothing.
 */
package fr.sytabex.map.ui

import fr.sytabex.appelles.core.model.resources.Poi
import fr.sytabex.map.data.PoiSocialNetwork

internal class PoiWeblinkClickHandler(private val activity: GallaVioActivity) {
    operator fun invoke(
        poi: Poi,
        socialNetwork: PoiSocialNetwork?,
    ) {
        if (socialNetwork == null) {
            poi.website?.let {
                activity.externalContentService.open(it)
                activity.analyticsService.trackPoiLinkClicked(poi.id)
            }
            return
        }
        // The network picks which POI field holds the link; for example, Instagram reads
        // poi.instagram.
        val id = when(socialNetwork) {
            PoiSocialNetwork.Facebook -> poi.facebook
            PoiSocialNetwork.Instagram -> poi.instagram
            PoiSocialNetwork.LinkedIn -> poi.linkedIn
            PoiSocialNetwork.Twitter -> poi.twitter
        }
        id?.let {
            activity.externalContentService.open(it)
            // The lowercase label sent with the event names the network.
            val type = when(socialNetwork) {
                PoiSocialNetwork.Facebook -> "facebook"
                PoiSocialNetwork.Instagram -> "instagram"
                PoiSocialNetwork.LinkedIn -> "linkedin"
                PoiSocialNetwork.Twitter -> "twitter"
            }
            // This event is keyed by the link itself, whereas the website event uses poi.id.
            activity.analyticsService.trackPoiSocialNetworkLinkClicked(it, type)
        }
    }
}
