/*
 * Holds one attachment record deserialised by Gson through the SerializedName keys, and converts
 * its raw fields into typed values. The type and location codes stay private and are read only
 * through typeEnum and attachmentLocationEnum, which map any unlisted code to UNKNOWN instead of
 * failing. The parameters JSON is parsed again on each getAttachmentDateTime call.
 */
package com.veldalia.localeventmgr

import com.veldalia.utils.VeldaLiaAppContext
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Encapsulates the important data from an attachment in an independent object.
 */
data class EventAttachment(
    @SerializedName("id") val id: Long,
    @SerializedName("type") private val type: Int,
    @SerializedName("version") val version: Int,
    @SerializedName("location") private val location: Int,
    @SerializedName("path") private val path: String,
    @SerializedName("parameters") private val parameters: JsonElement
) {

    class AttachmentParameters(
        @SerializedName("dateTime") var dateTime: Long? = 0L
    )

    /**
     * extracted from attachment parameters sub structure
     *
     * @return the date/time of the attachment in Linux format
     */
    fun getAttachmentDateTime(): Long {
        val gson = Gson()
        val params = gson.fromJson(parameters, AttachmentParameters::class.java)
        /**
         * A JSON null parameters makes fromJson return null, and an explicit null dateTime stays
         * null; both cases fall back to 0, which still goes through the Windows-to-Linux
         * conversion.
         */
        return VeldaLiaAppContext.convertTimeFromWindowsToLinux(params?.dateTime ?: 0L)
    }

    enum class AttachmentLocation {
        UNDEFINED,
        INTERNAL,
        EXTERNAL,
        UNKNOWN
    }

    val attachmentLocationEnum: AttachmentLocation
        get() = when (location) {
            0 -> AttachmentLocation.UNDEFINED
            1 -> AttachmentLocation.INTERNAL
            2 -> AttachmentLocation.EXTERNAL
            else -> AttachmentLocation.UNKNOWN
        }

    enum class Type {
        UNDEFINED,
        VOICE_MEMO,
        SOS_ALERT_BIN_FILE,
        UNKNOWN
    }

    val typeEnum: Type
        get() = when (type) {
            0 -> Type.UNDEFINED
            1 -> Type.VOICE_MEMO
            2 -> Type.SOS_ALERT_BIN_FILE
            else -> Type.UNKNOWN
        }
}
