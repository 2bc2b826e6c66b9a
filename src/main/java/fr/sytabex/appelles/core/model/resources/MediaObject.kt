/*
 * Media item with an optional content URL and an id defaulting to -1, read from JSON and passed as
 * a Parcelable.
 */
package fr.sytabex.appelles.core.model.resources

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class MediaObject(
    @Json(name = "contentUrl")
    val contentUrl: String? = null,
    @Json(name = "id")
    val id: Int = -1,
) : Parcelable
