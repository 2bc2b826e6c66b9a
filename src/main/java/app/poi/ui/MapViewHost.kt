/*
 * Embeds the map view owned by GallaVioActivity into Compose and hands the given ready callback to
 * that view.
 */
package app.poi.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.maps.OnMapReadyCallback
import fr.sytabex.map.ui.GallaVioActivity

@Composable
fun MapViewHost(mapView: OnMapReadyCallback? = null) {
    val activity = LocalContext.current
    // Outside GallaVioActivity nothing is drawn, because the map view belongs to that activity.
    if (activity !is GallaVioActivity) return
    // The factory returns the activity's existing view instead of building a new one. Update
    // registers the callback again through getMapAsync on each update pass.
    return AndroidView(factory = {activity.mapView}, Modifier.fillMaxSize(), update = {
        mapView?.let { mapView1 -> activity.mapView.getMapAsync(mapView1) }
    })
}
