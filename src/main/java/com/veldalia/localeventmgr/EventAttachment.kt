package com.veldalia.localeventmgr

import com.veldalia.utils.VeldaLiaAppContext
import m8.d_2
import m8.l_2
import n8.c_2

/**
 * Encapsulates the important data from an attachment in an independent object.
 */
data class EventAttachment(
    @c_2("id") val id: Long,
    @c_2("type") private val type: Int,
    @c_2("version") val version: Int,
    @c_2("location") private val location: Int,
    @c_2("path") private val path: String,
    @c_2("parameters") private val parameters: l_2
) {

    /**
     * Stays 0 when the parameters carry no dateTime.
     */
    class AttachmentParameters(
        @c_2("dateTime") var dateTime: Long? = 0L
    )

    /**
     * extracted from attachment parameters sub structure
     *
     * @return the date/time of the attachment in Linux format
     */
    fun getAttachmentDateTime(): Long {
        val gson = d_2()
        val params = gson.k(parameters, AttachmentParameters::class.java)
        /**
         * A null params object or null dateTime becomes 0 before the Windows-to-Linux conversion.
         */
        return VeldaLiaAppContext.convertTimeFromWindowsToLinux(params?.dateTime ?: 0L)
    }

    enum class AttachmentLocation {
        UNDEFINED,
        INTERNAL,
        EXTERNAL,
        UNKNOWN
    }

    /**
     * Codes outside 0..2 give UNKNOWN, which differs from UNDEFINED for code 0.
     */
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

    /**
     * Same mapping as location: 0 is UNDEFINED, and anything above 2 or negative is UNKNOWN.
     */
    val typeEnum: Type
        get() = when (type) {
            0 -> Type.UNDEFINED
            1 -> Type.VOICE_MEMO
            2 -> Type.SOS_ALERT_BIN_FILE
            else -> Type.UNKNOWN
        }
}
