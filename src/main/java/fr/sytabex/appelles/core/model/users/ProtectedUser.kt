/*
 * Holds a protected user's display name, email, two int ids and optional photo, read from JSON and
 * passed through Android Parcels. A Parcel has no field names, so writeToParcel and
 * ProtectedUserCreator must keep exactly one field order.
 */
package fr.sytabex.appelles.core.model.users

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import fr.sytabex.appelles.core.model.resources.MediaObject

@JsonClass(generateAdapter = true)
data class ProtectedUser(
    @Json(name = "displayName")
    val displayName: String = "",
    @Json(name = "email")
    val email: String = "",
    @Json(name = "id")
    val id: Int,
    @Json(name = "photo")
    val photo: MediaObject? = null,
    @Json(name = "veldaliaId")
    val veldaliaId: Int
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes displayName, email and id, then a photo flag of 0 or 1 with the photo itself only
     * after a 1, then veldaliaId. createFromParcel reads in the same order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeString(displayName)
            writeString(email)
            writeInt(id)
            if (photo == null) {
                writeInt(0)
            } else {
                writeInt(1)
                photo.writeToParcel(this, flags)
            }
            writeInt(veldaliaId)
        }
    }

    class ProtectedUserCreator : Parcelable.Creator<ProtectedUser> {

        /**
         * A null string read back for displayName or email throws through !!. A photo flag of 0
         * yields a null photo without reading any photo data.
         */
        override fun createFromParcel(parcel: Parcel) =
            ProtectedUser(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcelableCreator<MediaObject>().createFromParcel(parcel),
                parcel.readInt()
            )

        override fun newArray(size: Int): Array<ProtectedUser?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for a
         * Parcelable's creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ProtectedUser> = ProtectedUserCreator()
    }
}
