/*
 * Holds the refresh_token and token strings from JSON; both are non-null with no default.
 */
package fr.sytabex.appelles.core.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RefreshTokenResponse(
    @Json(name = "refresh_token")
    val refreshToken: String,
    @Json(name = "token")
    val token: String,
)
