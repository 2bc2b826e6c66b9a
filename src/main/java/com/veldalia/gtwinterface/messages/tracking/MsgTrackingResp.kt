/*
 * Decodes the one-byte reply to a tracking request into a Result, which stays UNDEFINED until
 * readBuffer() runs.
 */
package com.veldalia.gtwinterface.messages.tracking

import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgTrackingResp : AbsMsgResp() {
    var result: Result = Result.UNDEFINED

    init {
        serviceId = MessageIds.Service.SVC_TRACKING
        messageId = MessageIds.Message.MSG_TRACKING_RESP
    }

    override fun dump() {
        VeldaLiaLog.v("MsgTrackingResp")
        VeldaLiaLog.v("- result: $result")
    }

    override fun length(): Int {
        return 1
    }

    override fun readBuffer(bufferToRead: ByteBuffer) {
        bufferToRead.let {
            result = Result.fromValue(it.get())
        }
    }

    /**
     * Here 0x00 is UNDEFINED and is also the fallback, so a zero byte and any unlisted byte such
     * as 0x09 both read as UNDEFINED.
     */
    enum class Result constructor(val `value`: Byte) {
        UNDEFINED(0x00.toByte()),
        SUCCESS(0x01.toByte()),
        BAD_REQUEST(0x02.toByte()),
        INTERNAL_ERROR(0x03.toByte()),
        UNAUTHORIZED(0x04.toByte());

        companion object {
            @JvmStatic
            fun fromValue(value: Byte) = values().find { it.value == value } ?: UNDEFINED
        }
    }
}
