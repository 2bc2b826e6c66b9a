/*
 * Country record read from JSON through its Moshi adapter and passed as a Parcelable; every
 * property has a default, and id is -1 when absent.
 */
package fr.sytabex.appelles.core.model.resources

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class Country(
    @Json(name = "emoji")
    val emoji: String? = null,
    @Json(name = "id")
    val id: Int = -1,
    @Json(name = "name")
    val name: String = "",
    @Json(name = "sectors")
    val sectors: List<SectorSummary> = listOf()
) : Parcelable
