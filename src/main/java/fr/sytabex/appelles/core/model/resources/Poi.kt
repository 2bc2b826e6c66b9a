/*
 * Holds a point of interest as a data class that Moshi maps from JSON, with each property's JSON
 * key set explicitly by @Json. Every property has a default, so absent keys fall back to an empty
 * id or to null, and the coordinates stay nullable Doubles. It implements java.io.Serializable so
 * instances can go through Java serialization.
 */
package fr.sytabex.appelles.core.model.resources

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Several Kotlin names differ from their keys, such as publicReceived, which is read from
 * public_receved. Java serialization only succeeds if the PoiType elements in types are
 * serializable too.
 */
@JsonClass(generateAdapter = true)
data class Poi(
        @Json(name = "id") val id: String = "",
        @Json(name = "address") val address: String? = null,
        @Json(name = "address_2") val address2: String? = null,
        @Json(name = "city") val city: String? = null,
        @Json(name = "contact") val contact: String? = null,
        @Json(name = "country") val country: String? = null,
        @Json(name = "description") val description: String? = null,
        @Json(name = "full_address") val fullAddress: String? = null,
        @Json(name = "latitude") val latitude: Double? = null,
        @Json(name = "longitude") val longitude: Double? = null,
        @Json(name = "email") val email: String? = null,
        @Json(name = "name") val name: String? = null,
        @Json(name = "phone") val phone: String? = null,
        @Json(name = "poiUpdateDate") val poiUpdateDate: String? = null,
        @Json(name = "subtitle") val subtitle: String? = null,
        @Json(name = "zipcode") val zipcode: String? = null,
        @Json(name = "website") val website: String? = null,
        @Json(name = "schedule") val schedule: String? = null,
        @Json(name = "services") val services: String? = null,
        @Json(name = "public_receved") val publicReceived: String? = null,
        @Json(name = "facebook") val facebook: String? = null,
        @Json(name = "twitter") val twitter: String? = null,
        @Json(name = "linkedin") val linkedIn: String? = null,
        @Json(name = "instagram") val instagram: String? = null,
        @Json(name = "reservation_link") val reservationLink: String? = null,
        @Json(name = "types") val types: List<PoiType>? = null,
        @Json(name = "image") val imageUrl: String? = null
) : Serializable
