package gallavio

import com.google.android.gms.maps.model.LatLng

class PoiClusterItem(
    lat: Double,
    lng: Double,
    @JvmField val title: String?,
    val poiId: String,
    val highlighted: Boolean,
) : Z6.b_2 {
    /**
     * Built once at construction and returned unchanged by b().
     */
    val position = LatLng(lat, lng)
    override fun b() = position
    override fun getTitle() = this.title
}
