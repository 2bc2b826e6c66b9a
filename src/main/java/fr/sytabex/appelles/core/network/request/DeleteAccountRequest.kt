package fr.sytabex.appelles.core.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Request body for account deletion, carrying the user's locale.
 */
@JsonClass(generateAdapter = true)
data class DeleteAccountRequest(
    @param:Json(name = "locale")
    val locale: String,
)
