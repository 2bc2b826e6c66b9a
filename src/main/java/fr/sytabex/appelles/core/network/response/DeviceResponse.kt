/*
 * Holds a device id, which stays null when the JSON leaves it out.
 */
package fr.sytabex.appelles.core.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DeviceResponse(
  @Json(name = "id") val id: String? = null,
)
