/*
 * Decodes a fixed nine-byte response made of an alert id and a one-byte result code, and logs both
 * with a readable label for the code. The init block stamps the service and message ids that mark
 * this response type. readBuffer fills the fields in wire order: an 8-byte long, then 1 byte.
 * length reports the same nine bytes. dump shows the result through the label getter rather than
 * as a raw byte.
 */
package com.veldalia.gtwinterface.messages.sos

import longdump.LongDumper
import stringdump.StringDumper
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgSOSSendAlertAudioByEMailResp : AbsMsgResp() {

    var alertId: Long = 0

    /**
     * Holds the undefined code until readBuffer overwrites it with the byte received.
     */
    var result: Byte = SEND_ALERT_AUDIO_BY_EMAIL_RESULT_UNDEFINED


    init {
        serviceId = MessageIds.Service.SVC_SOS_MNGT
        messageId = MessageIds.Message.MSG_SOS_SEND_ALERT_AUDIO_BY_EMAIL_RESP
    }

    /**
     * Maps the result byte to a log label. A byte outside 0x00 to 0x05, for example 0x07, matches
     * no branch and falls through to the fallback label.
     */
    private val sendAlertAudioByEMailResultLabel: String
        get() {
            when (result) {
                SEND_ALERT_AUDIO_BY_EMAIL_RESULT_UNDEFINED -> return "Undefined"
                SEND_ALERT_AUDIO_BY_EMAIL_RESULT_SUCCESS -> return "Success"
                SEND_ALERT_AUDIO_BY_EMAIL_RESULT_UNAUTHORIZED -> return "Unauthorized"
                SEND_ALERT_AUDIO_BY_EMAIL_RESULT_UNKNOWNCTX -> return "unkownCtx"
                SEND_ALERT_AUDIO_BY_EMAIL_RESULT_DBERROR -> return "DB Error"
                SEND_ALERT_AUDIO_BY_EMAIL_RESULT_UNAVIABLE -> return "Unavailable"
            }
            return "Unkown"
        }

    override fun dump() {
        VeldaLiaLog.v("    MsgSOSSendAlertAudioByEMailResp")
        LongDumper.dump("- Alert Id        : ", alertId)
        StringDumper.dump("- Result        : ", sendAlertAudioByEMailResultLabel)
    }

    // alertId (8 bytes) + result (1 byte)
    override fun length(): Int {
        return 9
    }

    override fun readBuffer(bufferToRead: ByteBuffer) {
        // The long must be read before the result byte. Both reads advance the buffer position and
        // use the buffer's own byte order.
        alertId = bufferToRead.long
        result = bufferToRead.get()
    }

    companion object {

        /**
         * These constants are the wire values of the result byte that the label getter compares
         * against.
         */
        @JvmStatic
        val SEND_ALERT_AUDIO_BY_EMAIL_RESULT_UNDEFINED: Byte = 0x00
        @JvmStatic
        val SEND_ALERT_AUDIO_BY_EMAIL_RESULT_SUCCESS: Byte = 0x01
        @JvmStatic
        val SEND_ALERT_AUDIO_BY_EMAIL_RESULT_UNAUTHORIZED: Byte = 0x02
        @JvmStatic
        val SEND_ALERT_AUDIO_BY_EMAIL_RESULT_UNKNOWNCTX: Byte = 0x03
        @JvmStatic
        val SEND_ALERT_AUDIO_BY_EMAIL_RESULT_DBERROR: Byte = 0x04
        @JvmStatic
        val SEND_ALERT_AUDIO_BY_EMAIL_RESULT_UNAVIABLE: Byte = 0x05
    }
}
