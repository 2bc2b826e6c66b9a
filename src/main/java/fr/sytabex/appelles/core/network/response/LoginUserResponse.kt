package fr.sytabex.appelles.core.network.response

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import fr.sytabex.appelles.core.model.resources.MediaObject
import fr.sytabex.appelles.core.model.users.DaltaVo
import fr.sytabex.appelles.core.model.users.UserSector
import kotlinx.parcelize.Parcelize
import app.users.UserRole

/**
 * Only email, id, role and veldaliaId lack defaults and are non-null, so the adapter rejects JSON
 * that omits them. latestTermsApproved has no default but is nullable, so an absent key still
 * yields null.
 */
@JsonClass(generateAdapter = true)
@Parcelize
data class LoginUserResponse(
    @Json(name = "angelRelationships")
    val angelRelationships: List<DaltaVo>? = null,
    @Json(name = "displayName")
    val displayName: String? = null,
    @Json(name = "email")
    val email: String,
    @Json(name = "id")
    val id: Int,
    @Json(name = "latestTermsApproved")
    val latestTermsApproved: Boolean?,
    @Json(name = "photo")
    val photo: MediaObject? = null,
    @Json(name = "role")
    val role: UserRole,
    @Json(name = "sector")
    val sector: UserSector? = null,
    @Json(name = "loginVeldalia")
    val loginVeldalia: String? = null,
    @Json(name = "passwordVeldalia")
    val passwordVeldalia: String? = null,
    @Json(name = "veldaliaId")
    val veldaliaId: Int
) : Parcelable
