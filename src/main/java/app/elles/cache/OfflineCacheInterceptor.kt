/*
 * OkHttp interceptor that, when the device reports no network, rewrites the request to accept
 * cached responses up to seven days stale; requests made while online pass through unchanged.
 */
package app.elles.cache

import android.app.Application
import android.content.Context
import app.util.isNetworkAvailable
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * An http interceptor that forces use of cache if client is offline.
 *
 */
class OfflineCacheInterceptor(application: Application) : Interceptor {

    private val context: Context = application

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        val connected = context.isNetworkAvailable

        // Only the offline case is altered; the stale allowance lets an expired cached entry
        // answer instead of a network call.
        if (!connected) {
            val cacheControl = CacheControl.Builder()
                .maxStale(7, TimeUnit.DAYS)
                .build()

            request = request.newBuilder()
                .cacheControl(cacheControl)
                .build()
        }

        return chain.proceed(request)
    }
}
