/*
 * Carries a summary of one alert between Android components as a Parcelable. writeToParcel
 * flattens the fields in a fixed order, and the CREATOR companion rebuilds the object by reading
 * them back in that same order.
 */
package app.resources.bookmarks

import android.os.Parcel
import android.os.Parcelable
import app.alert3.AlertType
import java.util.Date

/**
 * Modèle simplifié des données d'une alerte.
 */
data class AlertItemSummary(
    val alertId: Long,
    val userName: String,
    val userPhotoUrl: String?,
    val date: Date,
    val qualification: AlertType?,
    val isOngoing: Boolean,
    val isOwner: Boolean,
    val canDownload: Boolean,
    val numberOfUsersListening: Int
) : Parcelable {

    /**
     * Field order here is the parcel's format. Adding, removing or reordering a write needs the
     * same change in createFromParcel, or later fields are read as the wrong values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(alertId)
        parcel.writeString(userName)
        parcel.writeString(userPhotoUrl)
        // The Date travels through Java serialization, so createFromParcel must cast it back with
        // readSerializable.
        parcel.writeSerializable(date)
        parcel.writeParcelable(qualification, flags)
        // Booleans are stored as 1 or 0, and any non-zero int reads back as true.
        parcel.writeInt(if (isOngoing) 1 else 0)
        parcel.writeInt(if (isOwner) 1 else 0)
        parcel.writeInt(if (canDownload) 1 else 0)
        parcel.writeInt(numberOfUsersListening)
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up to
     * unparcel this type.
     */
    companion object CREATOR : Parcelable.Creator<AlertItemSummary> {
        override fun createFromParcel(parcel: Parcel): AlertItemSummary {
            return AlertItemSummary(
                alertId = parcel.readLong(),
                userName = parcel.readString()!!,
                userPhotoUrl = parcel.readString(),
                date = parcel.readSerializable() as Date,
                qualification = parcel.readParcelable(AlertItemSummary::class.java.classLoader),
                isOngoing = parcel.readInt() != 0,
                isOwner = parcel.readInt() != 0,
                canDownload = parcel.readInt() != 0,
                numberOfUsersListening = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<AlertItemSummary?> {
            return arrayOfNulls(size)
        }
    }
}
