/*
 * Parses a backup SMS setting from JSON with Moshi and tells from its mode string whether backup
 * SMS is allowed or mandatory.
 */
package com.veldalia.securityrulemgr

import com.veldalia.utils.VeldaLiaJson
import com.veldalia.utils.VeldaLiaLog

data class SosBackupSMSConfig(
    private val backupSMSMode: String = "",
    val phoneNumber: String = ""
) {
    companion object {
        @JvmStatic
        fun fromJson(json: String): SosBackupSMSConfig? {
            VeldaLiaLog.d("Trying to parse json as an object : $json")
            // Empty input yields null without parsing or error reporting.
            return if (json.isNotEmpty()) {
                // A failed parse is logged and reported with the raw JSON, then yields null.
                try {
                    VeldaLiaJson.moshi.adapter(SosBackupSMSConfig::class.java).fromJson(json)
                } catch (exception: Exception) {
                    VeldaLiaLog.e("Can't convert json to object", exception)
                    VeldaLiaJson.sendJsonParsingError(exception, json)
                    null
                }
            } else {
                null
            }
        }
    }

    fun isAllowed(): Boolean {
        // Mandatory implies allowed; the empty default mode allows neither.
        return isMandatory() || this.backupSMSMode == "allowed"
    }

    fun isMandatory(): Boolean {
        return this.backupSMSMode == "mandatory"
    }
}
