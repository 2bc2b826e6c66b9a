/*
 * Lists the contacts (JSON key "to") and the guests that an alert report goes to, and converts
 * each list into AttrContact or AttrGuest values. It round-trips through Moshi JSON, with an empty
 * string or null as the failure result.
 */
package com.veldalia.security_plan.action

import com.squareup.moshi.Json
import com.veldalia.gtwinterface.attrs.AttrContact
import com.veldalia.gtwinterface.attrs.AttrGuest
import com.veldalia.security_plan.Contact
import com.veldalia.security_plan.Guest
import com.veldalia.utils.VeldaLiaJson
import com.veldalia.utils.VeldaLiaLog

class ActionReportAlertParams(
    @Json(name = "to")
    var recipients: List<Contact>? = null,

    @Json(name = "guests")
    var guests: List<Guest>? = null
) : AbsActionParams() {

    /**
     * A missing list maps to an empty list rather than null, so callers can iterate over the
     * result directly.
     */
    fun attrContacts(): List<AttrContact> = recipients?.map { it.toAttrContact() }.orEmpty()
    fun attrGuests(): List<AttrGuest> = guests?.map { it.toAttrGuest() }.orEmpty()

    fun toJson(): String = try {
        VeldaLiaJson.moshi.adapter(ActionReportAlertParams::class.java).toJson(this)
    } catch (e: Exception) {
        println(e.message)
        VeldaLiaLog.e("Can't convert object to json", e)
        null
    }.orEmpty()

    companion object {
        // Empty input returns null without an error log. Malformed input is reported with the raw
        // JSON and also returns null.
        fun fromJson(json: String): ActionReportAlertParams? {
            VeldaLiaLog.d("Trying to parse json as an object : $json")
            return if (json.isNotEmpty()) {
                try {
                    VeldaLiaJson.moshi.adapter(ActionReportAlertParams::class.java).fromJson(json)
                } catch (e: Exception) {
                    VeldaLiaLog.e("Can't convert json to object", e)
                    VeldaLiaJson.sendJsonParsingError(e, json)
                    null
                }
            } else null
        }
    }
}
