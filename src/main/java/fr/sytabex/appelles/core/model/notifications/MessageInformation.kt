/*
 * Holds a notification's type and its optional string map, filled from JSON through the annotated
 * names and carried between Android components by a hand-written Parcel format. writeToParcel and
 * CREATOR.createFromParcel must write and read the values in the same order.
 */
package fr.sytabex.appelles.core.model.notifications

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import app.notification.type.NotificationType

/**
 * Represents the raw message information.
 * The data is stored as a standard map.
 */
@SuppressLint("ParcelCreator")
data class MessageInformation(
    @Json(name = "type") val type: NotificationType,
    @Json(name = "data") val data: Map<String, String>?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The type is stored by constant name and restored with valueOf, so the names must match
        // on both sides.
        parcel.writeString(this.type.name)

        // A 0/1 flag keeps null apart from an empty map. For example, null writes 0, while
        // {"a":"b"} writes 1, 1, "a", "b".
        if (this.data == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.data.size)

            for (entry in this.data.entries) {
                parcel.writeString(entry.key)
                parcel.writeString(entry.value)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MessageInformation> = object :
            Parcelable.Creator<MessageInformation> {
            override fun createFromParcel(p0: Parcel): MessageInformation {
                val type = NotificationType.valueOf(p0.readString()!!)

                val map = if (p0.readInt() == 0) {
                    null
                } else {
                    val size = p0.readInt()
                    // LinkedHashMap keeps the entries in the order they were written. Its types
                    // are nullable because readString returns String?.
                    val tmpMap = LinkedHashMap<String?, String?>(size)

                    for (i in 0 until size){
                        // Kotlin evaluates the index before the right-hand side, so each key is
                        // read before its value, matching the write order.
                        tmpMap[p0.readString()] = p0.readString()
                    }

                    @Suppress("UNCHECKED_CAST")
                    tmpMap as Map<String, String>
                }

                return MessageInformation(type, map)
            }

            override fun newArray(p0: Int): Array<MessageInformation?> = arrayOfNulls(p0)
        }
    }
}
