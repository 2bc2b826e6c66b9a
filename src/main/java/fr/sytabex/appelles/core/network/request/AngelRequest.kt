/*
 * Invitee of an angel invitation, identified only by a required email.
 */
package fr.sytabex.appelles.core.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AngelRequest(
    @param:Json(name = "email") val email: String,
)
