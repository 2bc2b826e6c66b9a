/*
 * Holds the list of external data collection tools read from the "dataSharingTools" JSON field and
 * lets it cross Parcel boundaries. The parcel form is the list size followed by each tool in its
 * own format, and the private Parcel constructor, reached through CREATOR, reads them back in that
 * same order.
 */
package fr.sytabex.appelles.core.model

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A wrapper around a collection of settings for the collection of data by external tools.
 *
 * @see DataCollectionTool
 */
@JsonClass(generateAdapter = true)
data class DataCollectionSettings(
    @Json(name = "dataSharingTools")
    val tools: List<DataCollectionTool> = emptyList()
) : Parcelable {
    /**
     * Reads the count first, then that many tools, so a count of 0 yields an empty list.
     */
    private constructor(parcel: Parcel) : this(
        mutableListOf<DataCollectionTool>().apply {
            repeat(parcel.readInt()) {
                add(DataCollectionTool.CREATOR.createFromParcel(parcel))
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(tools.size)
        tools.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataCollectionSettings> = object : Parcelable.Creator<DataCollectionSettings> {
            override fun createFromParcel(parcel: Parcel) = DataCollectionSettings(parcel)

            override fun newArray(size: Int) = arrayOfNulls<DataCollectionSettings?>(size)
        }
    }
}
