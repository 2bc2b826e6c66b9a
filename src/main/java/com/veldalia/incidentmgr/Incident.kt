/*
 * Describes an incident by its type and form, with optional rule, event and crisis ids, and
 * converts it to and from JSON through the shared Moshi instance, logging failures instead of
 * throwing them.
 */
package com.veldalia.incidentmgr

import com.veldalia.utils.VeldaLiaJson
import com.veldalia.utils.VeldaLiaLog

data class Incident(
    val type: Type,
    val incidentForm: IncidentForm,
    val incidentRuleId: Int? = null,
    val alertRuleId: Int = 0,
    val eventId: Long? = null,
    val crisisId: Long = 0
) {
    fun toJson(): String {
        return try {
            VeldaLiaJson.moshi.adapter(Incident::class.java).toJson(this)
        } catch (e: Exception) {
            println(e.message)
            VeldaLiaLog.e("Can't convert object to json", e)
            // Any serialization exception yields an empty string, so callers must treat an empty
            // result as a failure.
            return ""
        }
    }

    companion object {
        fun fromJson(json: String): Incident? {

            VeldaLiaLog.d("Trying to parse json as an object : $json")
            // Empty input returns null before the adapter runs, so no parse error is reported for
            // it.
            if (json.isEmpty()) return null
            return try {
                VeldaLiaJson.moshi.adapter(Incident::class.java).fromJson(json)
            } catch (e: Exception) {
                VeldaLiaLog.e("Can't convert json to object", e)
                VeldaLiaJson.sendJsonParsingError(e, json)
                return null
            }
        }
    }

    enum class Type {
        CLASSIC, MEMO_TEXT, EVENT, CRISIS
    }
}
