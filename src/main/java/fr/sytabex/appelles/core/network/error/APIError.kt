/*
 * Models an error body returned by the API: required detail, title and type strings, plus an
 * optional code and an optional list of violations.
 */
package fr.sytabex.appelles.core.network.error

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class APIError(
    @param:Json(name = "code") val code: String? = null,
    @param:Json(name = "detail") val detail: String,
    @param:Json(name = "title") val title: String,
    @param:Json(name = "type") val type: String,
    @param:Json(name = "violations") val violations: List<APIViolation>? = null,
)
