/*
 * Adds JSON content headers, a mobile-platform marker, a Unix-seconds timestamp and the locale's
 * language to every outgoing OkHttp request. When authEnabled is set, it also adds a Bearer
 * Authorization header, taking the token from AuthSession and preferring its in-memory value over
 * the stored one.
 */
package app.auth2

import app.util.LocaleUtils
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthHeaderInterceptor(private val headerService: AuthSession) : Interceptor {

    /**
     * Starts false, so no Authorization header is sent until a caller switches it on.
     */
    var authEnabled: Boolean = false

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder: Request.Builder = chain.request().newBuilder()
        // header() replaces any value already on the request, while the addHeader calls below
        // append, so a preset header of the same name would be sent twice.
        builder.header("Accept", "application/json")
        builder.header("Content-Type", "application/json")
        builder.addHeader("AppElles-FromMobile", "android")
        // Whole seconds, truncated: 12,345,678 ms becomes "12345".
        builder.addHeader("AppElles-Timestamp", (System.currentTimeMillis() / 1000).toString())
        builder.addHeader("Accept-Language", LocaleUtils.acceptLanguage())

        if (authEnabled) {
            val token = headerService.token
            // Falls back to the token stored in the session
            val bearer = (token ?: headerService.session.apiToken)?.let { "Bearer $it" }
            // If both tokens are null, the request goes out with no Authorization header rather
            // than an empty Bearer value.
            bearer?.let {
                builder.addHeader("Authorization", it)
            }
        }

        return chain.proceed(builder.build())
    }
}
