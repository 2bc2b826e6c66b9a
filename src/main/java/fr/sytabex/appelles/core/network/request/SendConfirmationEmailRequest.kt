package fr.sytabex.appelles.core.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Request body for sending a confirmation email.
 */
@JsonClass(generateAdapter = true)
data class SendConfirmationEmailRequest(
    @param:Json(name = "locale")
    val locale: String,

    @param:Json(name = "skipIfAlreadySent")
    val skipIfAlreadySent: Boolean,
)
