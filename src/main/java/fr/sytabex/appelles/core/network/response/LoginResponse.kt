/*
 * Moshi reads a login reply into a device, a token, a refresh token and a user; every field is
 * required, though the device's id may be absent.
 */
package fr.sytabex.appelles.core.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginResponse(
  @Json(name = "device") val device: DeviceResponse,
  @Json(name = "refresh_token") val refreshToken: String,
  @Json(name = "token") val token: String,
  @Json(name = "user") val user: LoginUserResponse,
)
