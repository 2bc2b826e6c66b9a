/*
 * Decodes the connection service's password-code response: one result byte, then an
 * AttrPasswordCode attribute. readBuffer reads them in that order and length() counts them the
 * same way.
 */
package com.veldalia.gtwinterface.messages.connection

import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrPasswordCode
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.utils.VeldaLiaLog

import java.nio.ByteBuffer

class MsgPasswordCodeResp: AbsMsgResp() {
    var result: Result
    var code: AttrPasswordCode

    init {
        serviceId = MessageIds.Service.SVC_CONNECTION
        messageId = MessageIds.Message.MSG_PASSWORD_CODE_RESP
        this.result = Result.BAD_REQUEST
        this.code = AttrPasswordCode()
    }

    /**
     * fromValue falls back to BAD_REQUEST, so an unlisted byte such as 7 reads the same as a real
     * 1. BAD_REQUEST is also the value held before readBuffer runs.
     */
    enum class Result(val value: Byte) {
        SUCCESS(0.toByte()),
        BAD_REQUEST(1.toByte()),
        INTERNAL_ERROR(2.toByte());

        companion object {
            @JvmStatic
            fun fromValue(value: Byte) = entries.find { it.value == value } ?: BAD_REQUEST
        }
    }

    override fun dump() {
        VeldaLiaLog.v("Message MSG_PASSWORD_CODE_RESP")
        VeldaLiaLog.v("- Result        : " + this.result)
        this.code.msgDump()
    }

    override fun length(): Int {
        return 1 + this.code.length()
    }

    override fun readBuffer(bufferToRead: ByteBuffer) {
        this.result = Result.fromValue(bufferToRead.get())
        this.code.readBuffer(bufferToRead)
    }
}
