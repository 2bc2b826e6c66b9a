/*
 * Cluster item for one point of interest. It exposes position and title but supplies no snippet or
 * z-index.
 */
package gallavio

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

class PoiClusterItem(
    lat: Double,
    lng: Double,
    @JvmField val title: String?,
    val poiId: String,
    val highlighted: Boolean,
) : ClusterItem {
    /**
     * Built once, so each getPosition call returns the same LatLng.
     */
    private val position = LatLng(lat, lng)
    override fun getPosition() = position
    override fun getTitle() = this.title
    override fun getSnippet(): String? = null
    override fun getZIndex(): Float? = null
}
