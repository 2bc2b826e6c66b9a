/*
 * Holds the subject, body, sender, reply-to contact and tags of an email broadcast, and converts
 * itself to and from JSON through the shared Moshi instance. A failed serialization becomes an
 * empty string, and a failed parse becomes null.
 */
package com.veldalia.security_plan.action

import com.squareup.moshi.Json
import com.veldalia.security_plan.Contact
import com.veldalia.utils.VeldaLiaJson
import com.veldalia.utils.VeldaLiaLog

class ActionBroadcastEmailParams(
    @Json(name = "subject")
    var subject: String = "",

    @Json(name = "content")
    var content: String = "",

    @Json(name = "from")
    var from: Contact? = null,

    @Json(name = "replyTo")
    var replyTo: Contact? = null,

    @Json(name = "tags")
    var tags: Any? = null
) : AbsActionParams() {

    /**
     * Any exception is logged and the null result becomes an empty string, so callers must treat
     * an empty string as a failed conversion.
     */
    fun toJson(): String = try {
        VeldaLiaJson.moshi.adapter(ActionBroadcastEmailParams::class.java).toJson(this)
    } catch (e: Exception) {
        println(e.message)
        VeldaLiaLog.e("Can't convert object to json", e)
        null
    }.orEmpty()

    companion object {
        // Empty input returns null without logging an error. Malformed input is logged and passed
        // to sendJsonParsingError together with the raw text, then yields null.
        fun fromJson(json: String): ActionBroadcastEmailParams? {
            VeldaLiaLog.d("Trying to parse json as an object : $json")
            return if (json.isNotEmpty()) {
                try {
                    VeldaLiaJson.moshi.adapter(ActionBroadcastEmailParams::class.java).fromJson(json)
                } catch (e: Exception) {
                    VeldaLiaLog.e("Can't convert json to object", e)
                    VeldaLiaJson.sendJsonParsingError(e, json)
                    null
                }
            } else null
        }
    }
}
