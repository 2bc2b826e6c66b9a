/*
 * Holds the sender, text, recipient contacts and guests of a send-SMS action and converts them to
 * and from JSON with the shared Moshi instance, with recipients stored under the "to" key.
 * attrContacts and attrGuests map the nullable lists into gateway attribute lists and fall back to
 * an empty list when a list is null.
 */
package com.veldalia.security_plan.action

import com.squareup.moshi.Json
import com.veldalia.gtwinterface.attrs.AttrContact
import com.veldalia.gtwinterface.attrs.AttrGuest
import com.veldalia.security_plan.Contact
import com.veldalia.security_plan.Guest
import com.veldalia.utils.VeldaLiaJson
import com.veldalia.utils.VeldaLiaLog

class ActionSendSmsParams(
    @Json(name = "sender") var sender: String = "",
    @Json(name = "content") var content: String = "",
    @Json(name = "to") var recipients: List<Contact>? = null,
    @Json(name = "guests") var guests: List<Guest>? = null,
) : AbsActionParams() {

    fun attrContacts(): List<AttrContact> {
        return recipients?.map {
            it.toAttrContact()
        } ?: listOf()
    }

    /**
     * Guests map one to one and keep their order; a null list gives an empty list.
     */
    fun attrGuests(): List<AttrGuest> {
        return guests?.map {
            it.toAttrGuest()
        } ?: listOf()
    }

    fun toJson(): String {
        val json = VeldaLiaJson
        // A failed conversion is printed, logged and replaced by an empty string, so an empty
        // result means serialization failed.
        val result: String? = try {
            json.moshi.adapter(ActionSendSmsParams::class.java).toJson(this)
        } catch (e: Exception) {
            println(e.message)
            VeldaLiaLog.e("Can't convert object to json", e)
            null
        }
        return result ?: ""
    }

    companion object {

        fun fromJson(json: String): ActionSendSmsParams? {
            val veldaLiaJson = VeldaLiaJson
            VeldaLiaLog.d("Trying to parse json as an object : $json")
            var result: ActionSendSmsParams? = null
            // An empty string is not parsed and yields null
            if (json.isNotEmpty()) {
                try {
                    // If parsing throws, the exception and the raw JSON go to
                    // sendJsonParsingError, and the method returns null.
                    result = veldaLiaJson.moshi.adapter(ActionSendSmsParams::class.java).fromJson(json)
                } catch (e: Exception) {
                    VeldaLiaLog.e("Can't convert json to object", e)
                    veldaLiaJson.sendJsonParsingError(e, json)
                }
            }
            return result
        }
    }
}
