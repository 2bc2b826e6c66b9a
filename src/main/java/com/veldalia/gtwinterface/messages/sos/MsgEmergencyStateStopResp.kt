/*
 * Parses the one-byte reply to an emergency state stop request; readBuffer maps the byte to a
 * Result and length() reports 1.
 */
package com.veldalia.gtwinterface.messages.sos

import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgEmergencyStateStopResp: AbsMsgResp() {
    /**
     * Holds UNKNOWN until readBuffer has run.
     */
    var result: Result = Result.UNKNOWN

    init {
        serviceId = MessageIds.Service.SVC_SOS_MNGT
        messageId = MessageIds.Message.MSG_EMERGENCY_STATE_STOP_RESP
    }

    override fun dump() {
        VeldaLiaLog.v("MsgEmergencyStateStopResp:")
        VeldaLiaLog.v("Result: $result")
    }

    override fun length(): Int {
        return 1
    }

    override fun readBuffer(bufferToRead: ByteBuffer) {
        // Consumes exactly one byte, moving the buffer position forward by 1.
        result = Result.fromValue(bufferToRead.get())
    }

    enum class Result(val value: Byte) {
        UNKNOWN(0),
        SUCCESS(1),
        UNAUTHORIZED(2),
        DB_ERROR(3),
        DB_UNAVAILABLE(4);

        companion object {
            @JvmStatic
            fun fromValue(value: Byte): Result {
                // Bytes 1 to 4 map to their own constants; 0 and any other byte, such as -1, give
                // UNKNOWN.
                return Result.values().find { it.value == value } ?: UNKNOWN
            }
        }
    }
}
