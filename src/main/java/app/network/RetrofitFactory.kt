package app.network

import app.json.adapter.AnnotatedAdapterFactory
import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * AnnotatedAdapterFactory is the only converter registered, so every body passes through it.
 */
internal object RetrofitFactory {
    @JvmStatic
    fun create(
        baseUrl: String,
        moshi: Moshi,
        client: OkHttpClient
    ): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(AnnotatedAdapterFactory(moshi))
            .build()
}
