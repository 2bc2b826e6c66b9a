/*
 * Moshi-serialized record of a wristband's address and name, each defaulting to an empty string.
 */
package fr.sytabex.appelles.wristband.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StoredWristband(
    @Json(name = "address") val address: String = "",
    @Json(name = "name") val name: String = "",
)
