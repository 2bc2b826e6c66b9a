/*
 * Sets a two-minute max-age on every request, replacing its Cache-Control, so cached responses
 * older than that are not accepted as they are.
 */
package app.elles.cache

import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

class ShortCacheInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val cacheControl = CacheControl.Builder()
            .maxAge(2, TimeUnit.MINUTES)
            .build()

        val request = chain.request().newBuilder()
            .cacheControl(cacheControl)
            .build()

        return chain.proceed(request)
    }
}
