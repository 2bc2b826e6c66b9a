/*
 * Holds the subject, body, recipient contacts and guests of a send-email action and converts them
 * to and from JSON through the shared Moshi instance, reading and writing recipients under the
 * "to" key. The two attr methods turn the nullable lists into gateway attribute lists, so callers
 * get an empty list rather than null.
 */
package com.veldalia.security_plan.action

import com.squareup.moshi.Json
import com.veldalia.gtwinterface.attrs.AttrContact
import com.veldalia.gtwinterface.attrs.AttrGuest
import com.veldalia.security_plan.Contact
import com.veldalia.security_plan.Guest
import com.veldalia.utils.VeldaLiaJson
import com.veldalia.utils.VeldaLiaLog

class ActionSendEmailParams(
    @Json(name = "subject") var subject: String = "",
    @Json(name = "content") var content: String = "",
    @Json(name = "to") var recipients: List<Contact>? = null,
    @Json(name = "guests") var guests: List<Guest>? = null,
) : AbsActionParams() {

    /**
     * A null recipient list gives an empty list; otherwise each Contact is converted in order, one
     * result per entry.
     */
    fun attrContacts(): List<AttrContact> {
        return recipients?.map {
            it.toAttrContact()
        } ?: listOf()
    }

    fun attrGuests(): List<AttrGuest> {
        return guests?.map {
            it.toAttrGuest()
        } ?: listOf()
    }

    fun toJson(): String {
        val json = VeldaLiaJson
        // A serialization failure that throws an Exception is printed, logged and turned into an
        // empty string instead of being propagated.
        val result: String? = try {
            json.moshi.adapter(ActionSendEmailParams::class.java).toJson(this)
        } catch (e: Exception) {
            println(e.message)
            VeldaLiaLog.e("Can't convert object to json", e)
            null
        }
        return result ?: ""
    }

    companion object {

        fun fromJson(json: String): ActionSendEmailParams? {
            val veldaLiaJson = VeldaLiaJson
            VeldaLiaLog.d("Trying to parse json as an object : $json")
            var result: ActionSendEmailParams? = null
            // An empty string is not parsed and yields null
            if (json.isNotEmpty()) {
                try {
                    // On a parse exception the error and the raw input are passed to
                    // sendJsonParsingError, and null is returned.
                    result = veldaLiaJson.moshi.adapter(ActionSendEmailParams::class.java).fromJson(json)
                } catch (e: Exception) {
                    VeldaLiaLog.e("Can't convert json to object", e)
                    veldaLiaJson.sendJsonParsingError(e, json)
                }
            }
            return result
        }
    }
}
