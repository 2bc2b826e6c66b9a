/*
 * Advice resource built by Moshi and passed between components through a hand-written Parcel
 * format in which each list is written as a count followed by its elements. Blocks delegate to
 * AdviceBlock's own parcel code, while tags travel as constant names.
 */
package fr.sytabex.appelles.core.model.resources

import kotlinx.parcelize.parcelableCreator
import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.resources.bookmarks.Tag

/**
 * Represents a single focus/advice resource.
 */
@JsonClass(generateAdapter = true)
@SuppressLint("ParcelCreator", "UnknownNullness")
data class Advice(
    @Json(name = "id") val id: Int = -1,
    @Json(name = "title") val title: String = "",
    @Json(name = "subtitle") val subtitle: String? = null,
    @Json(name = "blocks") val blocks: List<AdviceBlock> = emptyList(),
    @Json(name = "tags") val tags: List<Tag> = emptyList()
) : Parcelable {

    /*******************************/
    /** PARCEL IMPLEMENTATION **/
    /******************************/

    override fun describeContents(): Int = 0

    /**
     * The write order must match createFromParcel: id, title, subtitle, the block count and
     * blocks, then the tag count and tag names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeInt(blocks.size)

        // Each block writes itself into the same parcel. Its reader must consume exactly what its
        // writeToParcel wrote, or every later read goes out of line.
        blocks.forEach { it.writeToParcel(parcel, flags) }

        parcel.writeInt(tags.size)

        tags.forEach { parcel.writeString(it.name) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Advice> = object : Parcelable.Creator<Advice> {
            override fun createFromParcel(parcel: Parcel): Advice {
                val tmpId = parcel.readInt()
                // The !! matches title being non-null, and writeToParcel always writes a non-null
                // string in this slot.
                val tmpTitle = parcel.readString()!!
                val tmpSubtitle = parcel.readString()
                val tmpBlockNumber = parcel.readInt()

                // parcelableCreator from kotlinx.parcelize fetches AdviceBlock's CREATOR. The loop
                // reads exactly as many blocks as the count written earlier, one per call.
                val tmpBlocks = List(tmpBlockNumber) { parcelableCreator<AdviceBlock>().createFromParcel(parcel) }

                val tagNumber = parcel.readInt()

                // Each name is turned back into a constant with Tag.valueOf, so it must match a
                // current Tag name.
                val tmpTags = List(tagNumber) { Tag.valueOf(parcel.readString()!!) }

                return Advice(tmpId, tmpTitle, tmpSubtitle, tmpBlocks, tmpTags)
            }

            override fun newArray(size: Int): Array<Advice?> = arrayOfNulls(size)
        }
    }
}
