/*
 * Describes a guest invitation: a numeric role, an optional message and a guest list that is
 * narrowed to users and groups on read. The guests can be mapped to AttrGuest values, and the
 * object round-trips through Moshi JSON.
 */
package com.veldalia.security_plan.action

import com.squareup.moshi.Json
import com.veldalia.gtwinterface.attrs.AttrGuest
import com.veldalia.security_plan.Guest
import com.veldalia.utils.VeldaLiaJson
import com.veldalia.utils.VeldaLiaLog

class ActionInviteGuestsParams(
    @Json(name = "role")
    val role: Int = 0,

    @Json(name = "message")
    var message: String? = null,
) : AbsActionParams() {

    /**
     * Each read filters the stored list again, dropping guests that are neither users nor groups;
     * the backing field itself still keeps them.
     */
    @Json(name = "guests")
    var guests: List<Guest> = listOf()
        get() = field.filter { it.isUser() || it.isGroup() }

    /**
     * An empty message still counts, because only null is excluded.
     */
    val hasMessage: Boolean
        get() = message != null

    /**
     * Maps the already filtered guests, so entries that are neither users nor groups never reach
     * the result.
     */
    fun attrGuests(): List<AttrGuest> = guests.map { it.toAttrGuest() }

    // 1 = source, 0 = destination
    val hasValidRole: Boolean
        get() = role == 1 || role == 0

    /**
     * Exceptions are logged and turned into an empty string.
     */
    fun toJson(): String = try {
        VeldaLiaJson.moshi.adapter(ActionInviteGuestsParams::class.java).toJson(this)
    } catch (e: Exception) {
        println(e.message)
        VeldaLiaLog.e("Can't convert object to json", e)
        null
    }.orEmpty()

    companion object {
        // Empty or malformed input gives null, after the error is reported in the malformed case.
        fun fromJson(json: String): ActionInviteGuestsParams? {
            VeldaLiaLog.d("Trying to parse json as an object : $json")
            return (if (json.isNotEmpty()) {
                try {
                    VeldaLiaJson.moshi.adapter(ActionInviteGuestsParams::class.java).fromJson(json)
                } catch (e: Exception) {
                    VeldaLiaLog.e("Can't convert json to object", e)
                    VeldaLiaJson.sendJsonParsingError(e, json)
                    null
                }
            } else null)
        }
    }
}
