/*
 * Carries a titled group of TellaNiaResource items that Moshi reads from JSON and Android passes
 * through a Parcel. writeToParcel and CREATOR.createFromParcel must stay mirror images. Both
 * handle id, three strings and a resource count, then each resource, written by its own
 * writeToParcel and read by TellaNiaResource.CREATOR.
 */
package fr.sytabex.appelles.core.model.resources

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.ArrayList

@JsonClass(generateAdapter = true)
data class TellaNia(

    @Json(name = "id")
    val id: Int                           = -1,

    @Json(name = "title")
    val title: String                     = "",

    @Json(name = "subtitle")
    val subtitle: String                  = "",

    @Json(name = "headerUrl")
    val headerUrl: String                 = "",

    @Json(name = "ressources")
    val resources: List<TellaNiaResource> = listOf()
) : Parcelable {
    override fun describeContents()          = 0
    override fun writeToParcel(
        parcel: Parcel,
        flags: Int
    ) {
        with(parcel) {
            writeInt(id)
            writeString(title)
            writeString(subtitle)
            writeString(headerUrl)
            // The count is written first so the reader knows how many resources follow.
            writeInt(resources.size)
            resources.forEach { resource -> resource.writeToParcel(parcel, flags) }
        }
    }

    companion object CREATOR : Parcelable.Creator<TellaNia> {
        override fun createFromParcel(parcel: Parcel) = TellaNia(
            id        = parcel.readInt(),
            title     = parcel.readString()!!,
            subtitle  = parcel.readString()!!,
            headerUrl = parcel.readString()!!,
            resources = ArrayList<TellaNiaResource>().apply {
                // Reads back the count written before the resources. Each resource then consumes
                // its own fields from the parcel in turn, so the order must match writeToParcel
                // exactly.
                val size = parcel.readInt()
                repeat(size) { add(TellaNiaResource.CREATOR.createFromParcel(parcel)) }
            }
        )

        /**
         * Returns an array of nulls of the requested size, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<TellaNia?> = arrayOfNulls(size)
    }
}
