/*
 * Holds a link's description, id, title, url and tags, read from JSON through Moshi and passed
 * between Android components as a Parcelable. A Parcel is read back by position, so writeToParcel
 * and CREATOR.createFromParcel must handle the fields in the same order.
 */
package fr.sytabex.appelles.core.model.resources

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.resources.bookmarks.Tag

@JsonClass(generateAdapter = true)
data class WebLink(
  @Json(name = "description") val description: String = "",
  @Json(name = "id") val id: Int = -1,
  @Json(name = "title") val title: String = "",
  @Json(name = "url") val url: String = "",
  @Json(name = "tags") val tags: List<Tag> = emptyList()
) : Parcelable {

  override fun describeContents() = 0

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(description)
    out.writeInt(id)
    out.writeString(title)
    out.writeString(url)
    // tags
    out.writeInt(tags.size)
    // Each tag travels as its name and is rebuilt with Tag.valueOf, so name and valueOf must map
    // back to the same tag.
    for (tag in tags) out.writeString(tag.name)
  }

  companion object {
    @JvmField val CREATOR = object : Parcelable.Creator<WebLink> {
      override fun createFromParcel(parcel: Parcel): WebLink {
        // The !! holds because writeToParcel writes the non-null String properties and nothing
        // else in these slots.
        val description = parcel.readString()!!
        val id = parcel.readInt()
        val title = parcel.readString()!!
        val url = parcel.readString()!!
        // tags
        val tagCount = parcel.readInt()
        val tags = ArrayList<Tag>(tagCount).apply {
          repeat(tagCount) { add(Tag.valueOf(parcel.readString()!!)) }
        }

        return WebLink(
          description = description,
          id = id,
          title = title,
          url = url,
          tags = tags
        )
      }

      override fun newArray(size: Int): Array<WebLink?> = arrayOfNulls(size)
    }
  }
}
