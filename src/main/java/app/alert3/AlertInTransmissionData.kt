/*
 * Bundles an optional alert type with a list of responders so the pair can be sent as a Parcel.
 * Writing and reading follow the same order: the type, then the responder count, then each
 * responder's fields inline.
 */
package app.alert3

import android.os.Parcel
import android.os.Parcelable

data class AlertInTransmissionData(
    val qualification: AlertType?,
    val responders: List<LiveAlertResponder>
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(qualification, flags)
        parcel.writeInt(responders.size)
        // Responders are written with no class tag, so the reader calls
        // LiveAlertResponder.createFromParcel exactly count times; an empty list writes only 0.
        responders.map { it.writeToParcel(parcel, flags) }
    }

    companion object CREATOR : Parcelable.Creator<AlertInTransmissionData> {
        override fun createFromParcel(parcel: Parcel): AlertInTransmissionData {
            val qualification = parcel.readParcelable<AlertType>(AlertInTransmissionData::class.java.classLoader)
            val responders = ArrayList<LiveAlertResponder>().also {
                repeat(times = parcel.readInt()) { index ->
                    it.add(index, LiveAlertResponder.createFromParcel(parcel))
                }
            }
            return AlertInTransmissionData(qualification, responders)
        }

        override fun newArray(size: Int) = arrayOfNulls<AlertInTransmissionData>(size)
    }
}
