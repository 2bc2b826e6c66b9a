/*
 * Advertisement resource that Moshi builds through its generated adapter, exposed to bookmark code
 * as a ResourceDescriptor and passed between components through a hand-written Parcel format. The
 * descriptor properties read existing fields rather than adding state, and writeToParcel and
 * CREATOR must keep the same field order.
 */
package fr.sytabex.appelles.core.model.resources

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.resources.bookmarks.ResourceDescriptor
import app.resources.bookmarks.Tag

/**
 * Represents a simple advertisement resource.
 */
@JsonClass(generateAdapter = true)
@SuppressLint("ParcelCreator", "UnknownNullness")
data class Advertisement(
    @Json(name = "bannerUrl") val bannerUrl: String = "",
    @Json(name = "imageContentDescription") val imageContentDescription: String? = null,
    @Json(name = "id") val id: Int = -1,
    @Json(name = "resourceId") val resourceId: String? = null,
    @Json(name = "title") override val title: String? = null,
    @Json(name = "url") val url: String? = null,
    @Json(name = "tags") val tags: List<Tag> = emptyList(),
) : ResourceDescriptor, Parcelable {

    /**
     * categoryLabel, thumbnailUrl, subtitle and detailUrl are computed on each read from
     * bannerUrl, url, resourceId and imageContentDescription respectively. Changing those fields
     * therefore changes what descriptor consumers receive.
     */
    override val categoryLabel: String
        get() = bannerUrl

    override val thumbnailUrl: String?
        get() = url

    override val subtitle: String?
        get() = resourceId

    override val detailUrl: String?
        get() = imageContentDescription

    /*******************************/
    /** PARCEL IMPLEMENTATION **/
    /******************************/

    override fun describeContents(): Int = 0

    /**
     * Fields are written in the exact order createFromParcel reads them. Inserting a field in only
     * one of the two places shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bannerUrl)
        parcel.writeString(imageContentDescription)
        parcel.writeInt(id)
        parcel.writeString(resourceId)
        parcel.writeString(title)
        parcel.writeString(url)
        // The tag count comes first so the reader knows how many names follow. Each Tag is written
        // by name and rebuilt with Tag.valueOf.
        parcel.writeInt(tags.size)

        tags.forEach { parcel.writeString(it.name) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Advertisement> = object : Parcelable.Creator<Advertisement> {
            override fun createFromParcel(parcel: Parcel): Advertisement {
                // The !! matches bannerUrl being non-null, and writeToParcel always writes a
                // non-null string in this slot.
                val tmpBannerUrl = parcel.readString()!!
                val tmpImageContentDescription = parcel.readString()
                val tmpId = parcel.readInt()
                val tmpResourceId = parcel.readString()
                val tmpTitle = parcel.readString()
                val tmpUrl = parcel.readString()
                val tmpTags = parcel.readInt()
                val tmpTagList = List(tmpTags) { Tag.valueOf(parcel.readString()!!) }

                return Advertisement(
                    tmpBannerUrl,
                    tmpImageContentDescription,
                    tmpId,
                    tmpResourceId,
                    tmpTitle,
                    tmpUrl,
                    tmpTagList
                )
            }

            override fun newArray(size: Int): Array<Advertisement?> = arrayOfNulls(size)
        }
    }
}
