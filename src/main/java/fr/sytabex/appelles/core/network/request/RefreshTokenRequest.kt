package fr.sytabex.appelles.core.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Refresh token request body.
 *
 * @property refreshToken Current refresh token.
 */
@JsonClass(generateAdapter = true)
data class RefreshTokenRequest(
    @param:Json(name = "refresh_token")
    val refreshToken: String,
)
