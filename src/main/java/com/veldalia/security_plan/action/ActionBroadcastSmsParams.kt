/*
 * Holds the sender, content and tags of an SMS broadcast and round-trips them through the shared
 * Moshi adapter; failures give an empty string or null instead of throwing.
 */
package com.veldalia.security_plan.action

import com.squareup.moshi.Json
import com.veldalia.utils.VeldaLiaJson
import com.veldalia.utils.VeldaLiaLog

class ActionBroadcastSmsParams(
    @Json(name = "sender")
    var sender: String = "",

    @Json(name = "content")
    var content: String = "",

    @Json(name = "tags")
    var tags: Any? = null
) : AbsActionParams() {

    /**
     * A failed conversion is logged and returned as an empty string, not null.
     */
    fun toJson(): String = try {
        VeldaLiaJson.moshi.adapter(ActionBroadcastSmsParams::class.java).toJson(this)
    } catch (e: Exception) {
        println(e.message)
        VeldaLiaLog.e("Can't convert object to json", e)
        null
    }.orEmpty()

    companion object {
        // Empty input skips parsing and returns null; a parse exception is also reported, along
        // with the input, before null is returned.
        fun fromJson(json: String): ActionBroadcastSmsParams? {
            VeldaLiaLog.d("Trying to parse json as an object : $json")
            return if (json.isNotEmpty()) {
                try {
                    VeldaLiaJson.moshi.adapter(ActionBroadcastSmsParams::class.java).fromJson(json)
                } catch (e: Exception) {
                    VeldaLiaLog.e("Can't convert json to object", e)
                    VeldaLiaJson.sendJsonParsingError(e, json)
                    null
                }
            } else null
        }
    }
}
