/*
 * Describes one Poi type: an id defaulting to -1 plus a nullable name and color, each read from
 * the JSON key of the same name, and the class is Java-serializable.
 */
package fr.sytabex.appelles.core.model.resources

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
data class PoiType(
    @Json(name = "id")
    val id: Int = -1,

    @Json(name = "name")
    val name: String? = null,

    @Json(name = "color")
    val color: String? = null
) : Serializable
