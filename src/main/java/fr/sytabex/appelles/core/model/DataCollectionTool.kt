/*
 * Pairs one tool type with an optional enabled flag, mapped to the JSON fields
 * "dataSharingService" and "enabled", and carries it through a Parcel as the enum name followed by
 * the encoded flag.
 */
package fr.sytabex.appelles.core.model

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import analytics.DataCollectionToolType

/**
 * Whether the collection of data by an external tool is enabled.
 */
@JsonClass(generateAdapter = true)
data class DataCollectionTool(
    @Json(name = "dataSharingService")
    val service: DataCollectionToolType,
    @Json(name = "enabled")
    val enabled: Boolean? = null
) : Parcelable {
    /**
     * Reads must follow the order that writeToParcel uses, and valueOf throws
     * IllegalArgumentException for a name that is not a DataCollectionToolType constant.
     */
    private constructor(parcel: Parcel) : this(
        DataCollectionToolType.valueOf(parcel.readString()!!),
        parcel.readInt().takeIf { it != 0 }?.let {
            parcel.readInt() != 0
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(service.name)
        (enabled?.run {
            // The presence int comes first: true writes 1 then 1, false writes 1 then 0, and null
            // writes a single 0.
            parcel.writeInt(1)
            if (this) 1 else 0
        } ?: 0).let(parcel::writeInt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataCollectionTool> = object : Parcelable.Creator<DataCollectionTool> {
            override fun createFromParcel(parcel: Parcel) = DataCollectionTool(parcel)

            override fun newArray(size: Int) = arrayOfNulls<DataCollectionTool?>(size)
        }
    }
}
