/*
 * Wraps an optional numeric sector id, serialised to JSON by a Moshi adapter and to a Parcel by
 * hand.
 */
package fr.sytabex.appelles.core.model.users

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserSector(
    @Json(name = "id")
    val id: Int? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A 0/1 presence flag goes first so that a null id, which writeInt cannot hold, survives
        // the round trip; createFromParcel reads the flag before deciding whether to read a value.
        out.writeInt(if (id == null) 0 else 1)
        if (id != null) {
            out.writeInt(id)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserSector> =
            object : Parcelable.Creator<UserSector> {
                override fun createFromParcel(parcel: Parcel): UserSector {
                    return UserSector(if (parcel.readInt() == 0) null else parcel.readInt())
                }

                override fun newArray(size: Int): Array<UserSector?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
