/*
 * Decodes the connection service's sign-up response: a result byte, a login wide string, a
 * flow-type byte and a password-code attribute. readBuffer reads them in that order and length()
 * sizes them the same way. Before reading, the enums are UNKNOWN and the attributes are new,
 * unread instances.
 */
package com.veldalia.gtwinterface.messages.connection

import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrPasswordCode
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.enums.FlowType
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.utils.VeldaLiaLog

import java.nio.ByteBuffer

class MsgSignUpResp: AbsMsgResp() {
    var result: Result
    private val _login: AttrWString
    var flowType: FlowType
    var code: AttrPasswordCode

    init {
        serviceId = MessageIds.Service.SVC_CONNECTION
        messageId = MessageIds.Message.MSG_SIGN_UP_RESP
        this.result = Result.UNKNOWN
        this._login = AttrWString()
        this.flowType = FlowType.UNKNOWN
        this.code = AttrPasswordCode()
    }

    /**
     * An unlisted byte such as 9 maps to UNKNOWN, the same value the object holds before
     * readBuffer runs.
     */
    enum class Result(val value: Byte) {
        UNKNOWN((-1).toByte()),
        SUCCESS((0).toByte()),
        INVALID((1).toByte()),
        BAD_REQUEST((2).toByte()),
        INTERNAL_ERROR((3).toByte()),
        UNSUPPORTED_VERSION((4).toByte());

        companion object {
            @JvmStatic
            fun fromValue(value: Byte) = entries.find { it.value == value } ?: UNKNOWN
        }
    }

    override fun dump() {
        VeldaLiaLog.v("MsgSignUpResp")
        VeldaLiaLog.v("- result: $result")
        VeldaLiaLog.v("- login: $login")
        // The code's details come from msgDump at the end, after the flow type line.
        VeldaLiaLog.v("- code: ")
        VeldaLiaLog.v("- Flow Type: $flowType")
        code.msgDump()
    }

    var login: String
        get() = this._login.string()
        set(value) = this._login.string(value)

    /**
     * One byte each for result and flowType, plus the login and code attributes.
     */
    override fun length(): Int {
        return 1 + this._login.length() + 1 + this.code.length()
    }

    override fun readBuffer(bufferToRead: ByteBuffer) {
        this.result = Result.fromValue(bufferToRead.get())
        this._login.readBuffer(bufferToRead)
        this.flowType = FlowType.fromValue(bufferToRead.get())
        this.code.readBuffer(bufferToRead)
    }
}
