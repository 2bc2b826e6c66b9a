/*
 * Opens a geo: URI for a POI's coordinates in whichever app handles ACTION_VIEW.
 */
package fr.sytabex.map.ui

import android.content.Intent
import android.net.Uri
import fr.sytabex.appelles.core.model.resources.Poi

internal class PoiNavigationClickHandler(private val activity: GallaVioActivity) {
    operator fun invoke(poi: Poi) {
        // Both coordinates must be set; for example, 48.85 and 2.35 give
        // geo:48.85,2.35?q=48.85,2.35.
        poi.latitude?.let { latitude ->
            poi.longitude?.let { longitude ->
                val uri = Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude")
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW, uri)
                )
            }
        }
    }
}
