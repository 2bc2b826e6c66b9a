/*
 * Decodes the one-byte reply to the beacon update request and exposes it as a Result.
 */
package com.veldalia.gtwinterface.messages.team

import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgUpdateBeaconResp : AbsMsgResp() {
    private var _result: Byte = 0
    /**
     * Decoded again from the stored byte on every read. A byte with no matching entry, such as 9,
     * yields UNDEFINED, and so does 0 itself.
     */
    val result: Result
        get() = Result.getFromValue(_result)

    init {
        serviceId = MessageIds.Service.SVC_TEAM_MNGT
        messageId = MessageIds.Message.MSG_UPDATE_BEACON_RESP
    }

    override fun dump() {
        VeldaLiaLog.d("MsgUpdateBeaconResp")
        VeldaLiaLog.d("- result: " + result + " (" + _result + ")")
    }

    override fun length() = 1

    override fun readBuffer(bufferToRead: ByteBuffer) {
        bufferToRead.let {
            _result = it.get()
        }
    }

    /**
     * Each byte code maps to exactly one entry. getFromValue scans values() in order and falls
     * back to UNDEFINED.
     */
    enum class Result(val value: Byte) {
        UNDEFINED(0),
        SUCCESS(1),
        UNAUTHORIZED(2),
        NOT_EXISTING(3),
        DB_ERROR(4),
        DB_UNAVAILABLE(5);

        companion object {
            @JvmStatic
            fun getFromValue(value: Byte) = values().find { it.value == value } ?: UNDEFINED
        }
    }
}
