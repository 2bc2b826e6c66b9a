/*
 * Holds an organisation advertisement as a Moshi-mapped data class that also serves as a
 * ResourceDescriptor and can be passed in a Parcel. Absent JSON keys fall back to the constructor
 * defaults. The descriptor properties are getters over existing fields. writeToParcel and the
 * nested creator form a pair that must write and read the fields in the same order, with tags sent
 * as a count followed by each tag's name.
 */
package fr.sytabex.appelles.core.model.resources

import android.os.Parcel
import android.os.Parcelable
import app.resources.bookmarks.ResourceDescriptor
import app.resources.bookmarks.Tag
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OrganisationAdvertisement(
        @Json(name = "bannerUrl") val bannerUrl: String = "",
        @Json(name = "image_content_description") val imageContentDescription: String? = null,
        @Json(name = "id") val id: Int = -1,
        @Json(name = "resourceId") val resourceId: String? = null,
        @Json(name = "sort") val sort: Int = Int.MAX_VALUE,
        @Json(name = "title") override val title: String? = null,
        @Json(name = "url") val url: String? = null,
        @Json(name = "tags") val tags: List<Tag> = emptyList()
) : ResourceDescriptor, Parcelable {

    /**
     * Each descriptor property below is a getter over a stored field, so it holds no state of its
     * own; here detailUrl returns imageContentDescription.
     */
    override val detailUrl: String? get() = imageContentDescription

    override val thumbnailUrl: String? get() = url

    override val subtitle: String? get() = resourceId

    override val categoryLabel: String get() = bannerUrl

    override fun describeContents(): Int = 0

    /**
     * The order of writes here is the parcel format: createFromParcel reads in exactly this
     * sequence, so any added, removed or reordered write must be mirrored there.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeString(bannerUrl)
        writeString(imageContentDescription)
        writeInt(id)
        writeString(resourceId)
        writeInt(sort)
        writeString(title)
        writeString(url)
        // The count goes first so the reader knows how many names follow; an empty list writes 0
        // and nothing more.
        writeInt(tags.size)
        tags.forEach {
            writeString(it.name)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrganisationAdvertisement> = OrganisationAdvertisementCreator()
    }

    class OrganisationAdvertisementCreator : Parcelable.Creator<OrganisationAdvertisement> {

        /**
         * bannerUrl is asserted non-null because writeToParcel always writes the non-null
         * property.
         */
        override fun createFromParcel(parcel: Parcel): OrganisationAdvertisement = OrganisationAdvertisement(
                bannerUrl = parcel.readString()!!,
                imageContentDescription = parcel.readString(),
                id = parcel.readInt(),
                resourceId = parcel.readString(),
                sort = parcel.readInt(),
                title = parcel.readString(),
                url = parcel.readString(),
                tags = List(parcel.readInt()) {
                    // Each tag is rebuilt with Tag.valueOf from the name that writeToParcel
                    // stored.
                    Tag.valueOf(parcel.readString()!!)
                }
        )

        override fun newArray(size: Int): Array<OrganisationAdvertisement?> = arrayOfNulls(size)
    }
}
