/*
 * Builds an OkHttpClient from fields set beforehand. An authenticator is optional and, when
 * present, switches on the header interceptor's authEnabled. A cache is optional and brings the
 * two cache interceptors with it. Connect, read, write and call timeouts are all 30 seconds.
 */
package app.network

import app.auth2.AuthHeaderInterceptor
import app.elles.cache.OfflineCacheInterceptor
import app.elles.cache.ShortCacheInterceptor
import okhttp3.Authenticator
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class HttpClientFactory {
    var authenticator:Authenticator?=null
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException inside
     * build().
     */
    lateinit var headerInterceptor:AuthHeaderInterceptor
    lateinit var offlineCacheInterceptor:OfflineCacheInterceptor
    lateinit var shortCacheInterceptor: ShortCacheInterceptor
    var cache : Cache? = null

    /**
     * headerInterceptor must be set before build(). The two cache interceptors are needed only when
     * a cache is set.
     */
    fun build(): OkHttpClient =
        OkHttpClient.Builder().also { builder ->
            val authenticator = authenticator
            if (authenticator != null) {
                builder.authenticator(authenticator)
            }
            headerInterceptor.apply {
                // This mutates the shared interceptor, so it keeps the setting from the most
                // recent build.
                this.authEnabled = authenticator != null
            }.also(builder.interceptors()::add)
            val cache = cache
            if (cache != null) {
                builder.cache(cache)
                // Added after the header interceptor, so the cache interceptors run after it in
                // that order.
                builder.interceptors().add(offlineCacheInterceptor)
                builder.interceptors().add(shortCacheInterceptor)
            }

            builder.connectTimeout(30L, TimeUnit.SECONDS)
            builder.readTimeout(30L, TimeUnit.SECONDS)
            builder.writeTimeout(30L, TimeUnit.SECONDS)
            builder.callTimeout(30L, TimeUnit.SECONDS)
            // A failed connection fails the call rather than being retried silently.
            builder.retryOnConnectionFailure(false)
        }.build()
}
