package fr.sytabex.map.data

import android.location.Location
import fr.sytabex.appelles.core.model.resources.PoiType

/**
 * The map's search form: the typed text, the selected POI types (none selected: every type), the
 * bookmarked-only filter, and the area searched (centre and radius in meters).
 */
data class PoiSearchFormData(
    val text: String = "",
    val types: Array<PoiType> = emptyArray(),
    val bookmarkedOnly: Boolean = false,
    val location: Location,
    val radius: Int = 5000,
)
