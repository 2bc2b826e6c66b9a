package fr.sytabex.appelles.core.network.request

import h7.Json
import h7.JsonClass

/**
 * Identifies the angel by email only; the field is required.
 */
@JsonClass(generateAdapter = true)
data class AngelRequest(
    @param:Json(name = "email") val email: String,
)
