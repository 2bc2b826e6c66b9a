package app.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Status of a relationship between a protected user and an angel (protector); [value] is the
 * server's name for it.
 */
enum class AngelRelationshipStatus(val value: String) : Parcelable {
    PENDING("PENDING"),
    ACCEPTED("ACCEPTED"),
    REJECTED("REJECTED");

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
