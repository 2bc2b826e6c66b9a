package fr.sytabex.appelles.core.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Login request body.
 *
 * @property email Account email.
 * @property password Account password.
 * @property device Device metadata.
 */
@JsonClass(generateAdapter = true)
data class LoginRequest(
    @param:Json(name = "email")
    val email: String,

    @param:Json(name = "password")
    val password: String,

    @param:Json(name = "device")
    val device: DeviceRequest,
)
