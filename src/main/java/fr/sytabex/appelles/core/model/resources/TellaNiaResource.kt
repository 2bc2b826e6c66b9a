/*
 * Holds one resource entry whose title and subtitle are required, while the contact fields and the
 * access flag may be null. Its Moshi adapter reads it from JSON, and Parcel passes it between
 * components. createFromParcel must read the fields in exactly the order writeToParcel writes
 * them.
 */
package fr.sytabex.appelles.core.model.resources

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TellaNiaResource(
    @Json(name = "alwaysAccessible")
    val alwaysAccessible: Boolean? = null,
    @Json(name = "id")
    val id: Int = -1,
    @Json(name = "title")
    val title: String = "",
    @Json(name = "subtitle")
    val subtitle: String = "",
    @Json(name = "emailAddress")
    val emailAddress: String? = null,
    @Json(name = "phone")
    val phone: String? = null,
    @Json(name = "web")
    val web: String? = null
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A nullable Boolean is written as a presence flag followed, only when present, by its
        // value. So null writes 0, and false writes 1 then 0.
        parcel.writeInt(if (alwaysAccessible == null) 0 else 1)
        alwaysAccessible?.let { parcel.writeInt(if (it) 1 else 0) }
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(subtitle)
        // writeString accepts null, so the three optional strings need no extra flag, unlike the
        // Boolean.
        parcel.writeString(emailAddress)
        parcel.writeString(phone)
        parcel.writeString(web)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TellaNiaResource> {
        override fun createFromParcel(parcel: Parcel): TellaNiaResource {
            return TellaNiaResource(
                // A leading 0 marks a missing value; otherwise the flag itself follows.
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<TellaNiaResource?> {
            return arrayOfNulls(size)
        }
    }
}
