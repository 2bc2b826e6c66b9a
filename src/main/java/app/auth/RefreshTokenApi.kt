/*
 * Declares the Retrofit call that posts a refresh token and returns a call yielding a new token
 * and refresh token.
 */
package app.auth

import fr.sytabex.appelles.core.network.request.RefreshTokenRequest
import fr.sytabex.appelles.core.network.response.RefreshTokenResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface RefreshTokenApi {
    @POST("/v5/auth/token-refresh")
    fun refreshToken(@Body refreshTokenRequest: RefreshTokenRequest): Call<RefreshTokenResponse>
}
