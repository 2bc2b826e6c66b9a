/*
 * Carries only a sector's id and name, both optional in JSON, for Parcelable passing and
 * Moshi-generated JSON conversion.
 */
package fr.sytabex.appelles.core.model.resources

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class SectorSummary(
    @Json(name = "id")
    val id: Int = -1,
    @Json(name = "name")
    val name: String = ""
) : Parcelable
