/*
 * Builds the connection service's password-code request: partnerId as a 4-byte int followed by the
 * login as a wide-string attribute, with length() and writeBuffer() covering the fields in the
 * same order.
 */
package com.veldalia.gtwinterface.messages.connection

import stringdump.StringDumper

import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.utils.VeldaLiaLog

import java.nio.ByteBuffer

class MsgPasswordCodeReq: AbsMsgReq() {
    var partnerId: Int
    private var loginAttrWString: AttrWString

    init {
        serviceId = MessageIds.Service.SVC_CONNECTION
        messageId = MessageIds.Message.MSG_PASSWORD_CODE_REQ
        this.partnerId = 0
        this.loginAttrWString = AttrWString()
    }

    override fun dump() {
        VeldaLiaLog.v("Message MSG_PASSWORD_CODE_REQ")
        VeldaLiaLog.v("- Partner Id : " + this.partnerId)
        StringDumper.dump("- Login : ", this.login)
    }

    /**
     * Backed by the attribute, so writeBuffer emits whatever string was last assigned here.
     */
    var login: String
        get() = this.loginAttrWString.string()
        set(login) {
            this.loginAttrWString.string(login)
        }

    /**
     * 4 bytes for partnerId plus the encoded login attribute.
     */
    override fun length(): Int {
        return 4 + this.loginAttrWString.length()
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.putInt(this.partnerId)
        this.loginAttrWString.writeBuffer(bufferToWrite)
    }
}
