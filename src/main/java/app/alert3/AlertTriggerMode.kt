/*
 * Lists the ways an alert can be triggered, each with a camel-case string value, and parcels a
 * constant by its enum name.
 */
package app.alert3

import android.os.Parcel
import android.os.Parcelable

enum class AlertTriggerMode(val value: String) : Parcelable {
    AUDIO_JACK("audioJack"),
    BEACON_V1("beaconV1"),
    BLE_BRACELET("bleBracelet"),
    HOME_BUTTON("homeButton"),
    POWER_BUTTON("powerButton"),
    WATCH_SOS_BUTTON("watchSosButton"),
    WIDGET_SOS_BUTTON("widgetSosButton");

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes the name, e.g. AUDIO_JACK, not the value audioJack.
        parcel.writeString(name)
    }

    companion object CREATOR: Parcelable.Creator<AlertTriggerMode> {
        /**
         * valueOf throws IllegalArgumentException for a string that matches no constant.
         */
        override fun createFromParcel(parcel: Parcel) = AlertTriggerMode.valueOf(parcel.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<AlertTriggerMode>(size)
    }
}
