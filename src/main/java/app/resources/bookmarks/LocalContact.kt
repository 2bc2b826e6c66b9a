/*
 * Carries a local contact between Android components as a Parcelable, writing four strings in a
 * fixed order that CREATOR reads back in the same order.
 */
package app.resources.bookmarks

import android.os.Parcel
import android.os.Parcelable

/**
 * Contact local
 */
data class LocalContact(
    val id: String,
    val displayName: String,
    val email: String,
    val photoUri: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(displayName)
        parcel.writeString(email)
        parcel.writeString(photoUri)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LocalContact> {
            // Reads follow the write order. The first three use non-null assertions and throw if
            // null was written; only photoUri may come back null.
            override fun createFromParcel(parcel: Parcel) = LocalContact(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()
            )
            override fun newArray(size: Int) = arrayOfNulls<LocalContact>(size)
        }
    }
}
