/*
 * Encodes a connection-service request that carries one invitation code string. length() and
 * writeBuffer both defer to the single AttrString, so the payload is exactly that string's encoded
 * form.
 */
package com.veldalia.gtwinterface.messages.connection

import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrString
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgCommunityInvitationReq : AbsMsgReq() {

    private val _code = AttrString()
    var code: String
        get() {
            return _code.string()
        }
        set(value) {
            _code.string(value)
        }

    /**
     * Must equal the bytes writeBuffer emits, which here is only the code.
     */
    override fun length(): Int {
        return _code.length()
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        _code.writeBuffer(bufferToWrite)
    }

    init {
        serviceId = MessageIds.Service.SVC_CONNECTION
        messageId = MessageIds.Message.MSG_COMMUNITY_INVITATION_REQ
    }

    override fun dump() {
        VeldaLiaLog.v(MsgCommunityInvitationReq::class.java.simpleName)
        VeldaLiaLog.v("- code: $code")
    }
}
