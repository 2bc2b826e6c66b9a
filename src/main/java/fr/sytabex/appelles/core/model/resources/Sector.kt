/*
 * Holds one sector's emergency numbers, helplines, advertisements, advices, web links and
 * discussion items. It is read from JSON through a Moshi-generated adapter and passed between
 * Android components as a Parcelable. Only helplines and emergencyNumber have no default, so JSON
 * lacking "contacts" or "emergencyNumber" fails to parse, while every other key may be absent.
 */
package fr.sytabex.appelles.core.model.resources

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

/**
 * The JSON keys "contacts", "helpInformations" and "questionAndDiscussions" map to properties with
 * different names.
 */
@Parcelize
@JsonClass(generateAdapter = true)
data class Sector(
    @Json(name = "advertisements")
    val advertisements: List<Advertisement> = listOf(),
    @Json(name = "advices")
    val advices: List<Advice> = listOf(),
    @Json(name = "contacts")
    val helplines: List<Helpline>,
    @Json(name = "countryEmoji")
    val countryEmoji: String? = null,
    @Json(name = "emergencyNumber")
    val emergencyNumber: String,
    @Json(name = "emergencyNumberDeaf")
    val emergencyNumberDeaf: String? = null,
    @Json(name = "helpInformations")
    val weblinks: List<WebLink> = listOf(),
    @Json(name = "id")
    val id: Int = -1,
    @Json(name = "name")
    val name: String = "",
    @Json(name = "selleMex")
    val selleMex: List<OrganisationAdvertisement> = listOf(),
    @Json(name = "professionalServices")
    val professionalServices: List<TellaNia> = listOf(),
    @Json(name = "questionAndDiscussions")
    val questionAndDiscussionItems: List<QuestionsAndDiscussionItem> = listOf()
) : Parcelable
