/*
 * Models one violation entry inside an API error; code, property path and title are all optional
 * and default to null.
 */
package fr.sytabex.appelles.core.network.error

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class APIViolation(
    @param:Json(name = "code") val code: String? = null,
    @param:Json(name = "propertyPath") val propertyPath: String? = null,
    @param:Json(name = "title") val title: String? = null,
)
