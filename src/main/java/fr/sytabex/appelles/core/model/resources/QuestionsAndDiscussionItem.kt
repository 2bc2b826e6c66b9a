/*
 * Holds one question-or-discussion entry with a default for every field. The matching Moshi
 * adapter reads it from JSON, and Parcel carries it between Android components. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order: description, id, title, url,
 * then the tag count and the tag names.
 */
package fr.sytabex.appelles.core.model.resources

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import app.resources.bookmarks.Tag

@JsonClass(generateAdapter = true)
data class QuestionsAndDiscussionItem(
    @Json(name = "description")
    val description: String = "",
    @Json(name = "id")
    val id: Int = -1,
    @Json(name = "title")
    val title: String = "",
    @Json(name = "url")
    val url: String = "",
    @Json(name = "tags")
    val tags: List<Tag> = emptyList()
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(url)
        // Tag are written as a count followed by each enum name. The reader rebuilds them with
        // valueOf, so a name not found in Tag throws on read.
        parcel.writeInt(tags.size)
        tags.forEach { 
            parcel.writeString(it.name) 
        }
    }
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QuestionsAndDiscussionItem> {
        /**
         * Reads values back in the order writeToParcel writes them. The non-null assertions hold
         * because the three strings are non-nullable properties, so they are never written as
         * null.
         */
        override fun createFromParcel(parcel: Parcel): QuestionsAndDiscussionItem {
            return QuestionsAndDiscussionItem(
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt().let { size ->
                        ArrayList<Tag>(size).apply { repeat(size) { 
                            add(Tag.valueOf(parcel.readString()!!)) 
                        } }
                    }
            )
        }

        override fun newArray(size: Int): Array<QuestionsAndDiscussionItem?> {
            return arrayOfNulls(size)
        }
    }
}
