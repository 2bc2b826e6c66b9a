/*
 * Body carrying a new status as a required integer under the key status.
 */
package fr.sytabex.appelles.core.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DaltaVoStatusModificationRequest(
    @param:Json(name = "status") val status: Int,
)
