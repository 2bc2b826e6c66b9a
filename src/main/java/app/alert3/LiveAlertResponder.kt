/*
 * Records one responder's veldaLiaId and presence flag, parcelled as two ints in that order.
 */
package app.alert3

import android.os.Parcel
import android.os.Parcelable

data class LiveAlertResponder(
    val veldaLiaId: Int,
    val isPresent: Boolean
) : Parcelable {
    override fun describeContents() = 0

    /**
     * AlertInTransmissionData embeds these fields with no framing, so adding or reordering writes
     * changes its layout too.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(veldaLiaId)
        parcel.writeInt(if (isPresent) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<LiveAlertResponder> {
        override fun createFromParcel(parcel: Parcel) =
            LiveAlertResponder(parcel.readInt(), parcel.readInt() != 0)

        override fun newArray(size: Int) = arrayOfNulls<LiveAlertResponder>(size)
    }
}
