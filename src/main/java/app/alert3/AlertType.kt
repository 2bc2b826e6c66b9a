/*
 * Classifies alerts by a numeric code and parcels each constant by its ordinal rather than that
 * code.
 */
package app.alert3

import android.os.Parcel
import android.os.Parcelable

enum class AlertType(val code: Int) : Parcelable {
    URGENCY(1),
    PREVENTION(2),
    TEST(3),
    ERROR(4);

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The creator reads the value back as an index into values()
        parcel.writeInt(ordinal)
    }

    companion object CREATOR : Parcelable.Creator<AlertType> {
        override fun createFromParcel(parcel: Parcel) = AlertType.values()[parcel.readInt()]
        override fun newArray(size: Int) = arrayOfNulls<AlertType>(size)
        /**
         * Maps a byte to a constant by code, not ordinal: fromCode(3) gives TEST, while TEST
         * parcels as 2; codes outside 1..4 give null.
         */
        fun fromCode(code: Byte) = when (code.toInt()) {
            1 -> URGENCY
            2 -> PREVENTION
            3 -> TEST
            4 -> ERROR
            else -> null
        }
    }
}
