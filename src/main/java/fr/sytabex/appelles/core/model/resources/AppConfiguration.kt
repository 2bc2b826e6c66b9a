/*
 * Holds app configuration as two Int fields, a url and optional matomo settings; missing JSON keys
 * take the defaults -1, "" and null.
 */
package fr.sytabex.appelles.core.model.resources

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class AppConfiguration(
    @Json(name = "lastVersion")
    val lastVersion: Int = -1,
    @Json(name = "minVersion")
    val minVersion: Int = -1,
    @Json(name = "url")
    val url: String = "",
    @Json(name = "matomo_url")
    val matomoUrl: String? = null,
    @Json(name = "matomo_site_id")
    val matomoSiteId: Int? = null
) : Parcelable
