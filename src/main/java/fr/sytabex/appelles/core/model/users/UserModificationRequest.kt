/*
 * Carries a user change request, with id required and every other field defaulting to null; it is
 * serialised to JSON by a Moshi adapter and to an Android Parcel by hand. writeToParcel and
 * CREATOR.createFromParcel must handle the same fields in the same order, because a Parcel is read
 * back sequentially.
 */
package fr.sytabex.appelles.core.model.users

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserModificationRequest(
    @Json(name = "displayName")
    val displayName: String? = null,
    @Json(name = "id")
    val id: Int,
    @Json(name = "language")
    val language: String? = null,
    @Json(name = "oldPassword")
    val oldPassword: String? = null,
    @Json(name = "password")
    val password: String? = null,
    @Json(name = "sector")
    val sector: UserSector? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(displayName)
        out.writeInt(id)
        out.writeString(language)
        out.writeString(oldPassword)
        out.writeString(password)
        // A 0/1 flag precedes the sector so the reader knows whether a nested UserSector follows;
        // the strings need no flag because readString returns null for a null string.
        if (sector == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            sector.writeToParcel(out, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserModificationRequest> =
            object : Parcelable.Creator<UserModificationRequest> {
                override fun createFromParcel(parcel: Parcel): UserModificationRequest {
                    // Arguments are read in exactly the order writeToParcel wrote them.
                    return UserModificationRequest(
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else UserSector.CREATOR.createFromParcel(parcel)
                    )
                }

                override fun newArray(size: Int): Array<UserModificationRequest?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
