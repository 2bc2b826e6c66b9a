/*
 * Parses a JSON array into the FollowUpField list of a FollowUp through the shared Moshi instance.
 */
package com.veldalia.security_plan

import com.veldalia.utils.VeldaLiaJson
import com.veldalia.utils.VeldaLiaLog

import com.squareup.moshi.Types

data class FollowUp(
        val fields : List<FollowUpField>? = null
) {
    companion object {
        @JvmStatic
        fun fromJson(json: String) : FollowUp {
            val jsonUtils = VeldaLiaJson
            VeldaLiaLog.d("Trying to parse json as a list of objects : " + json)
            var list : List<FollowUpField>? = null
            // An empty string skips parsing and yields a FollowUp whose fields are null.
            if (json.isNotEmpty()) {
                try {
                    // List<FollowUpField> type for the adapter lookup
                    val type = Types.newParameterizedType(List::class.java, FollowUpField::class.java)
                    val moshi = jsonUtils.moshi
                    @Suppress("UNCHECKED_CAST")
                    list = moshi.adapter<List<FollowUpField>>(type).fromJson(json)
                } catch (e: Exception) {
                    // Any parse failure is logged and reported, then the list stays null instead
                    // of the exception propagating, so callers still get a FollowUp.
                    VeldaLiaLog.e("Can't convert json to list of object", e)
                    jsonUtils.sendJsonParsingError(e, json)
                }
            }
            return FollowUp(list)
        }
    }
}
