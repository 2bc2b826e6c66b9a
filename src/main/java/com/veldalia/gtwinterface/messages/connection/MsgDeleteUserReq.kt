/*
 * Builds a delete-user request for the connection service with an empty payload. length() is 0 and
 * writeBuffer writes nothing, so only the ids set in init identify it.
 */
package com.veldalia.gtwinterface.messages.connection

import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgDeleteUserReq : AbsMsgReq() {

    init {
        serviceId = MessageIds.Service.SVC_CONNECTION
        messageId = MessageIds.Message.MSG_DELETE_USER_REQ
    }

    override fun length(): Int {
        return 0
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
    }

    override fun dump() {
        VeldaLiaLog.v(MsgDeleteUserReq::class.java.simpleName)
    }
}
