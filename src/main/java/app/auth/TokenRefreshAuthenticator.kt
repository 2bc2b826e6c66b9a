/*
 * On a 401, authenticate retries with a newer stored token if there is one. Otherwise it posts the
 * refresh token through RefreshTokenApi, stores both returned tokens in AppPreferences and retries
 * with the new token. Locking on the instance serializes concurrent 401s, so threads waiting
 * behind a refresh find the changed token at the header check and skip a second refresh.
 */
package app.auth

import app.preferences.AppPreferences
import fr.sytabex.appelles.core.network.request.RefreshTokenRequest
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import timber.log.Timber

class TokenRefreshAuthenticator(
    application: ReLoginListener,
    private val tokenApi: RefreshTokenApi,
    private val session: AppPreferences
) : Authenticator {

    /** The application, which logs the user out when the token cannot be refreshed. */
    private val loginListener: ReLoginListener = application

    // On 401, refreshes the API token and retries the request; null gives up.
    override fun authenticate(route: Route?, response: Response): Request? {
        if (response.code == 401) {
            synchronized(this) {
            val currentToken = session.apiToken
            // A stored token that differs from the one sent has changed since the request went
            // out; e.g. a request sent with Bearer a, while b is stored, is retried with Bearer b.
            if (currentToken != null && response.request.header("Authorization") != "Bearer $currentToken") {
                return response.request.newBuilder()
                    .header("Authorization", "Bearer $currentToken")
                    .build()
            }
            // A missing refresh token, an unsuccessful response or an empty body all leave
            // fetchedToken null; execute blocks while the lock is held.
            val fetchedToken: String? = session.apiRefreshToken?.let { refreshToken ->
                val refreshTokenCall = tokenApi.refreshToken(RefreshTokenRequest(refreshToken))
                val result = refreshTokenCall.execute()
                if (result.isSuccessful) {
                    result.body()?.apply {
                        session.apiToken = token
                        session.apiRefreshToken = this.refreshToken
                    }?.token
                }
                else null
            }
            if (fetchedToken == null) {
                loginListener.onRefreshTokenFailed()
                Timber.d("Could not refresh the API token. New login is required")
                return null
            }
            else {
                return response.request.newBuilder()
                    .header("Authorization", "Bearer $fetchedToken")
                    .build()
            }
            }
        }
        return null
    }

    interface ReLoginListener {
        fun onRefreshTokenFailed()
    }
}
