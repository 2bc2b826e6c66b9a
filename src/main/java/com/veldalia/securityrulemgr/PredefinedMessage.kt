package com.veldalia.securityrulemgr

import com.veldalia.localeventmgr.SdsNature
import com.veldalia.security_plan.Section
import com.veldalia.utils.VeldaLiaJson
import com.veldalia.utils.VeldaLiaLog

import h7.H_2

import i7.b_2

import java.io.Serializable

data class PredefinedMessage(val id: Int = 0, val label: String = "", val content: String = "", var nature: Byte = SdsNature.NORMAL.value,
    val answers: List<Answer> = emptyList(),
    val section: Section? = null)  : Serializable
{

    // Recomputed on every read, so it always follows the current nature value.
    val sdsNature: SdsNature
        get() = SdsNature.fromValue( this.nature )

    companion object {

        @JvmStatic
        fun messagesFromJson(json: String): List<PredefinedMessage> {
            VeldaLiaLog.d("Trying to parse json as a list of objects : $json")
            // Empty input, or JSON that fails to parse (logged and reported), yields an empty
            // list, never null.
            val listData: List<PredefinedMessage>? = if(json.isNotEmpty()) {
                try {
                    val type = H_2.d(MutableList::class.java, PredefinedMessage::class.java)
                    VeldaLiaJson.getMoshi().c<List<PredefinedMessage>?>(type, b_2.a, null).c(json)
                } catch (ex: Exception) {
                    VeldaLiaLog.e("Can't convert json to list of object", ex)
                    VeldaLiaJson.sendJsonParsingError(ex, json)
                    null
                }
            }
            else
                null
            return listData ?: emptyList()
        }
    }
}
