package fr.sytabex.appelles.core.model.resources

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

/**
 * A [AdviceBlock] is composed of an optional [title], [subtitle] and [content].
 */
@Parcelize
@JsonClass(generateAdapter = true)
data class AdviceBlock(
    @Json(name = "id")
    val id: Int = -1,
    @Json(name = "title")
    val title: String? = null,
    @Json(name = "subtitle")
    val subtitle: String? = null,
    @Json(name = "content")
    val content: String? = null,
    @Json(name = "externalLinkUrl")
    val externalLinkUrl: String? = null,
    @Json(name = "externalLinkLabel")
    val externalLinkLabel: String? = null
) : Parcelable
