package app.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Status of a relationship between a protected user and an angel (protector). The server sends it
 * as its numeric [value] (see DaltaVoStatusTypeAdapter) and takes it back as [code] in status
 * modification requests.
 */
enum class AngelRelationshipStatus(val value: Int) : Parcelable {
    PENDING(0),
    ACCEPTED(1),
    REJECTED(2);

    val code: Int get() = value

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AngelRelationshipStatus> {
            override fun createFromParcel(parcel: Parcel): AngelRelationshipStatus =
                valueOf(parcel.readString()!!)

            override fun newArray(size: Int): Array<AngelRelationshipStatus?> = arrayOfNulls(size)
        }
    }
}
