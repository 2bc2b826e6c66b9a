/*
 * Moshi reads an email-change reply into a token, a refresh token and a User, and it rejects a
 * reply that lacks any of them.
 */
package fr.sytabex.appelles.core.network.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import fr.sytabex.appelles.core.model.users.User

@JsonClass(generateAdapter = true)
data class ChangeEmailResponse(
  @Json(name = "refresh_token") val refreshToken: String,
  @Json(name = "token") val token: String,
  @Json(name = "user") val user: User,
)
