/*
 * Background WorkManager job that ends the user's session on the server, using an access token and
 * a refresh token passed in as input data. doWork reads both tokens and builds an authenticated
 * Retrofit service whose client has a header interceptor holding the token and no cache. It then
 * calls logout. When AppPreferences holds an API device id, logout uses that endpoint; otherwise
 * it falls back to the legacy endpoint keyed by the Android ID. A failed call is retried until
 * three attempts have run, and after that the work fails.
 */
package fr.sytabex.appelles.core.network.services.user

import javax.inject.Provider
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import android.content.Context
import android.provider.Settings
import app.auth2.AuthHeaderInterceptor
import app.auth2.AuthSession
import app.network.HttpClientFactory
import app.network.RetrofitFactory
import app.preferences.AppPreferences
import com.squareup.moshi.Moshi
import network.util.safeApiCall
import java.io.IOException
import app.network.authenticated.AuthenticatedRetrofitService

class ApiLogoutWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val apiBaseUrl: String,
    private val headerServiceProvider: Provider<AuthSession>,
    private val moshi: Moshi,
    private val okHttpClientBuilder: HttpClientFactory,
    private val session: AppPreferences,
) : CoroutineWorker(appContext, workerParams) {
    /**
     * Both lateinit fields are assigned in doWork before logout runs, so calling the logout
     * helpers any earlier would throw.
     */
    private lateinit var authenticatedRetrofitService: AuthenticatedRetrofitService
    private lateinit var apiRefreshToken: String

    override suspend fun doWork(): Result {
        // A missing token or refresh token ends the work with failure rather than retry, because a
        // rerun gets the same input data.
        val token = inputData.getString(WORKER_LOGOUT_API_TOKEN) ?: return Result.failure()
        apiRefreshToken = inputData.getString(WORKER_LOGOUT_API_REFRESH_TOKEN) ?: return Result.failure()
        val tokenInterceptor = headerServiceProvider.get().let {
            it.token = token
            AuthHeaderInterceptor(it)
        }
        // This changes the injected client factory itself: it sets the header interceptor and
        // clears the cache before build(), so both settings stay on that shared instance.
        authenticatedRetrofitService = tokenInterceptor.also {
            okHttpClientBuilder.headerInterceptor = it
            okHttpClientBuilder.cache = null
        }.let {
            RetrofitFactory.create(apiBaseUrl, moshi, okHttpClientBuilder.build())
        }.create(AuthenticatedRetrofitService::class.java)
        tokenInterceptor.authEnabled = true

        return logout().fold(
            {
                Result.success()
            },
            {
                    // runAttemptCount starts at 0, so runs 0, 1 and 2 ask for a retry and the
                    // fourth run (count 3) fails for good.
                    return if (runAttemptCount < 3) Result.retry() else Result.failure()
            }
        )
    }

    private suspend fun logout(): kotlin.Result<Unit> {
        return safeApiCall({ performAuthenticatedLogout() }, errorMessage = "Unable to logout")
    }


    // Without a stored API device id, the legacy logout endpoint is used instead.
    private suspend fun performAuthenticatedLogout(): kotlin.Result<Unit> {
        // A non-null device id always yields a Result from run below, so the elvis fallback runs
        // only when apiDeviceId is null.
        return session.apiDeviceId?.let {
            authenticatedRetrofitService.logout(it, apiRefreshToken)
        }
            ?.run {
                if (isSuccessful) {
                    kotlin.Result.success(Unit)
                } else {
                    kotlin.Result.failure(IOException("Error login out the user ${code()} ${message()}"))
                }
            }
            ?: requestLegacyLogout()

    }

    companion object {
        const val WORKER_LOGOUT_API_TOKEN = "fr.sytabex.app_elles.services.user.WORKER_LOGOUT_API_TOKEN"
        const val WORKER_LOGOUT_API_REFRESH_TOKEN = "fr.sytabex.app_elles.services.user.WORKER_LOGOUT_API_REFRESH_TOKEN"
    }

    /**
     * Sends the ANDROID_ID read from system settings together with the refresh token; a
     * non-successful response becomes an IOException failure carrying the HTTP code and message.
     */
    private suspend fun requestLegacyLogout() =
        Settings.Secure.getString(
            applicationContext.contentResolver,
            Settings.Secure.ANDROID_ID
        )
            .orEmpty()
            .let { deviceId ->
                authenticatedRetrofitService.legacyLogout(deviceId, apiRefreshToken)
            }
            .let { json ->
                if (json.isSuccessful) {
                    kotlin.Result.success(Unit)
                } else {
                    kotlin.Result.failure(IOException("Error login out the user ${json.code()} ${json.message()}"))
                }
            }
}
