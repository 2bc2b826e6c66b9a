/*
 * Invitation body that wraps one required AngelRequest under the key angel.
 */
package fr.sytabex.appelles.core.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AngelInviteRequest(
    @param:Json(name = "angel") val angel: AngelRequest,
)
