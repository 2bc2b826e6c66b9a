package fr.sytabex.appelles.core.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Request body asking for a new password.
 *
 * @property email Account email address.
 * @property locale User's locale.
 */
@JsonClass(generateAdapter = true)
data class NewPasswordRequest(
    @param:Json(name = "email")
    val email: String,

    @param:Json(name = "locale")
    val locale: String,
)
