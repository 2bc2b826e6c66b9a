/*
 * Describes a user with a display name, email, id, optional photo and veldaliaId, read from JSON
 * and passed between Android components as a Parcelable. Only id and veldaliaId have no defaults,
 * so JSON input must supply them. CREATOR must read the Parcel in exactly the order that
 * writeToParcel writes it.
 */
package fr.sytabex.appelles.core.model.users

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import fr.sytabex.appelles.core.model.resources.MediaObject

@JsonClass(generateAdapter = true)
data class Angel(
  @Json(name = "displayName") val displayName: String = "",
  @Json(name = "email") val email: String = "",
  @Json(name = "id") val id: Int,
  @Json(name = "photo") val photo: MediaObject? = null,
  @Json(name = "veldaliaId") val veldaliaId: Int
) : Parcelable {

  override fun describeContents() = 0

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(displayName)
    out.writeString(email)
    out.writeInt(id)
    // photo is nullable, so a 0 or 1 flag comes before it. createFromParcel reads the flag and
    // only then asks MediaObject's creator to read the photo.
    if (photo == null) out.writeInt(0)
    else {
      out.writeInt(1)
      photo.writeToParcel(out, flags)
    }
    out.writeInt(veldaliaId)
  }

  companion object {
    @JvmField val CREATOR = object : Parcelable.Creator<Angel> {
      override fun createFromParcel(parcel: Parcel): Angel {
        // The !! holds because displayName and email are non-null and are always written.
        val displayName = parcel.readString()!!
        val email = parcel.readString()!!
        val id = parcel.readInt()
        // parcelableCreator looks up MediaObject's creator, which reads the bytes that
        // photo.writeToParcel wrote.
        val photo = if (parcel.readInt() == 0) null else parcelableCreator<MediaObject>().createFromParcel(parcel)
        val veldaliaId = parcel.readInt()

        return Angel(
          displayName = displayName,
          email = email,
          id = id,
          photo = photo,
          veldaliaId = veldaliaId
        )
      }

      override fun newArray(size: Int): Array<Angel?> = arrayOfNulls(size)
    }
  }
}
