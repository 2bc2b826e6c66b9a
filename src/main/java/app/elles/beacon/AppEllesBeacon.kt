/*
 * Wraps an AltBeacon Beacon so it can pass through a Parcel and compare by its beacon alone;
 * writeToParcel stores the beacon as a nested Parcelable and CREATOR rebuilds the wrapper from it.
 */
package app.elles.beacon

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import org.altbeacon.beacon.Beacon

data class AppEllesBeacon(val beacon: Beacon) : Parcelable, Serializable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(beacon, flags)
    }

    override fun equals(other: Any?): Boolean {
        if (other is AppEllesBeacon) {
            val otherBeacon = other.beacon
            return beacon == otherBeacon
        } else {
            return false
        }
    }

    companion object {
        @JvmField
        val CREATOR = BeaconCreator()
    }

    class BeaconCreator : Parcelable.Creator<AppEllesBeacon> {
        /**
         * Reads back the single parcelable written by writeToParcel; the non-null assertion throws
         * if that entry comes back null.
         */
        override fun createFromParcel(parcel: Parcel) = AppEllesBeacon(parcel.readParcelable<Beacon>(AppEllesBeacon::class.java.classLoader)!!)

        override fun newArray(size: Int) = arrayOfNulls<AppEllesBeacon>(size)
    }
}
