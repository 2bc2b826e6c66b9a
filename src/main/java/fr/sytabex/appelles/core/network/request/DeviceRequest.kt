package fr.sytabex.appelles.core.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Device metadata sent with [LoginRequest].
 */
@JsonClass(generateAdapter = true)
data class DeviceRequest(
    @param:Json(name = "token")
    val token: String? = null,

    @param:Json(name = "os")
    val os: String? = null,
)
