/*
 * Declares the Retrofit endpoints for account creation, login, app configuration and
 * password-reset requests. Each is a suspend function that returns the raw Retrofit Response, so
 * callers must check the status code and body themselves.
 */
package auth

import fr.sytabex.appelles.core.model.resources.AppConfiguration
import fr.sytabex.appelles.core.model.users.User
import fr.sytabex.appelles.core.network.request.AccountCreationRequest
import fr.sytabex.appelles.core.network.request.LoginRequest
import fr.sytabex.appelles.core.network.request.NewPasswordRequest
import fr.sytabex.appelles.core.network.response.LoginResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AuthApi {

    @POST("v5/accounts")
    suspend fun createAccount(@Body requestBody: AccountCreationRequest): Response<User>

    @POST("v5/auth/login")
    suspend fun login(@Body requestBody: LoginRequest): Response<LoginResponse>

    @GET("v5/app")
    suspend fun getAppConfiguration(): Response<AppConfiguration>

    /**
     * With Response<Void> there is no body to read, so success can only be judged from the HTTP
     * status.
     */
    @POST("v5/auth/request-new-password")
    suspend fun requestNewPassword(@Body newPasswordRequest: NewPasswordRequest): Response<Void>
}
