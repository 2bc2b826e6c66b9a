/*
 * Holds a trigger mode and its on/off flag, parcelled as the mode's name string followed by an int
 * flag.
 */
package app.alert3

import android.os.Parcel
import android.os.Parcelable

data class AlertTrigger(
    val alertTriggerMode: AlertTriggerMode,
    val enabled: Boolean
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        alertTriggerMode.writeToParcel(parcel, flags)
        parcel.writeInt(if (enabled) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<AlertTrigger> {
        /**
         * Reads in write order, mode first and then the flag; any nonzero int becomes true.
         */
        override fun createFromParcel(parcel: Parcel) =
            AlertTrigger(
                AlertTriggerMode.createFromParcel(parcel),
                parcel.readInt() != 0
            )

        override fun newArray(size: Int) = arrayOfNulls<AlertTrigger>(size)
    }
}
