/*
 * Builds the connection-service request that carries the current and new passwords as two
 * wide-string attributes. The caller sets both properties before writeBuffer. length() is the sum
 * of the two attribute sizes, and dump() masks both values.
 */
package com.veldalia.gtwinterface.messages.connection

import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.utils.VeldaLiaLog

import java.nio.ByteBuffer

class MsgChangePasswordReq2 : AbsMsgReq() {
    private val currentPasswordAttrWString = AttrWString()
    private val newPasswordAttrWString = AttrWString()

    init {
        serviceId = MessageIds.Service.SVC_CONNECTION
        messageId = MessageIds.Message.MSG_CHANGE_PASSWORD_REQ2
    }

    /**
     * Neither password value is logged.
     */
    public override fun dump() {
        VeldaLiaLog.v("Message MSG_CHANGE_PASSWORD_REQ2")
        VeldaLiaLog.v("- Current Password : XXX")
        VeldaLiaLog.v("- New Password : XXX")
    }

    var currentPassword: String
        get() = currentPasswordAttrWString.string()
        set(value) {
            currentPasswordAttrWString.string(value)
        }

    var newPassword: String
        get() = newPasswordAttrWString.string()
        set(value) {
            newPasswordAttrWString.string(value)
        }

    /**
     * There are no fixed-width fields, so the size is just the two encoded strings.
     */
    override fun length(): Int =
        currentPasswordAttrWString.length() + newPasswordAttrWString.length()

    /**
     * The current password is written before the new one.
     */
    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        currentPasswordAttrWString.writeBuffer(bufferToWrite)
        newPasswordAttrWString.writeBuffer(bufferToWrite)
    }
}
