/*
 * Helpline record read from JSON and passed as a Parcelable. phoneNumber must be supplied and
 * alwaysAccessible has no default; the other properties fall back to -1, empty text or no tags.
 */
package fr.sytabex.appelles.core.model.resources

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize
import app.resources.bookmarks.Tag

@JsonClass(generateAdapter = true)
@Parcelize
data class Helpline(
    @Json(name = "alwaysAccessible")
    val alwaysAccessible: Boolean?,
    @Json(name = "id")
    val id: Int = -1,
    @Json(name = "description")
    val description: String = "",
    @Json(name = "name")
    val name: String = "",
    @Json(name = "phoneNumber")
    val phoneNumber: String,
    @Json(name = "tags")
    val tags: List<Tag> = listOf()
) : Parcelable
