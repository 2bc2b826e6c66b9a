/*
 * Decodes the one-byte result of an SOS text memo creation into a Result, which holds UNKNOWN
 * until readBuffer() runs.
 */
package com.veldalia.gtwinterface.messages.textmemo

import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgSosCreateTextMemoResp : AbsMsgResp() {
    var result: MsgSosCreateTextMemoResp.Result = Result.UNKNOWN

    init {
        serviceId = MessageIds.Service.SVC_SOS_MNGT
        messageId = MessageIds.Message.MSG_SOS_CREATE_TEXT_MEMO_RESP
    }

    override fun dump() {
        VeldaLiaLog.v("MsgCheckpointResp")
        VeldaLiaLog.v("- result: $result")
    }

    override fun length(): Int {
        return 1
    }

    override fun readBuffer(bufferToRead: ByteBuffer) {
        bufferToRead.let {
            // Consumes exactly one byte, which matches length() returning 1.
            result = Result.fromValue(it.get())
        }
    }

    /**
     * UNKNOWN is 0xFF, so no entry has the byte 0x00. That byte, like any other unlisted one,
     * falls back to UNKNOWN in fromValue.
     */
    enum class Result constructor(val `value`: Byte) {
        UNKNOWN(0xFF.toByte()),
        SUCCESS(0x01.toByte()),
        UNAUTHORIZED(0x02.toByte()),
        DB_ERROR(0x03.toByte()),
        DB_UNAVAILABLE(0x04.toByte()),
        FILE_ERROR(0x05.toByte());

        companion object {
            @JvmStatic
            fun fromValue(value: Byte) = values().find { it.value == value } ?: UNKNOWN
        }
    }
}
