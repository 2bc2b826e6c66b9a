/*
 * Body for creating an account, carrying email, language and password as required strings.
 */
package fr.sytabex.appelles.core.network.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AccountCreationRequest(
    @param:Json(name = "email") val email: String,
    @param:Json(name = "language") val language: String,
    @param:Json(name = "password") val password: String,
)
