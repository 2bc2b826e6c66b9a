/*
 * Models a predefined message with its answers and optional section, and parses a JSON array of
 * such messages with Moshi.
 */
package com.veldalia.securityrulemgr

import com.veldalia.localeventmgr.SdsNature
import com.veldalia.security_plan.Section
import com.veldalia.utils.VeldaLiaJson
import com.veldalia.utils.VeldaLiaLog

import com.squareup.moshi.Types


import java.io.Serializable

/**
 * nature is kept as a raw Byte defaulting to the NORMAL value, and unlike the other fields it is
 * mutable.
 */
data class PredefinedMessage(val id: Int = 0, val label: String = "", val content: String = "", var nature: Byte = SdsNature.NORMAL.value,
    val answers: List<Answer> = emptyList(),
    val section: Section? = null)  : Serializable
{

    // Converted from the raw byte on every read, so changes to nature show up here at once.
    val sdsNature: SdsNature
        get() = SdsNature.fromValue( this.nature )

    companion object {

        @JvmStatic
        fun messagesFromJson(json: String): List<PredefinedMessage> {
            VeldaLiaLog.d("Trying to parse json as a list of objects : $json")
            // An empty string skips parsing and yields an empty list.
            val listData: List<PredefinedMessage>? = if(json.isNotEmpty()) {
                try {
                    val type = Types.newParameterizedType(MutableList::class.java, PredefinedMessage::class.java)
                    VeldaLiaJson.moshi.adapter<List<PredefinedMessage>>(type).fromJson(json)
                } catch (ex: Exception) {
                    // Parse failures are logged and reported, then treated like no data.
                    VeldaLiaLog.e("Can't convert json to list of object", ex)
                    VeldaLiaJson.sendJsonParsingError(ex, json)
                    null
                }
            }
            else
                null
            // A null result, such as from a JSON null literal, becomes an empty list.
            return listData ?: emptyList()
        }
    }
}
