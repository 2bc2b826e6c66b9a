/*
 * Holds a new email address, which Moshi writes as one email field.
 */
package fr.sytabex.appelles.core.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserEmailModificationRequest(
  @Json(name = "email") val email: String,
)
