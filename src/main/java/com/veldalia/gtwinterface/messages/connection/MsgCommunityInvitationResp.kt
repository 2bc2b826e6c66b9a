/*
 * Decodes the reply to a community invitation request. Its payload is a single result byte, which
 * is mapped onto Result and logged by dump().
 */
package com.veldalia.gtwinterface.messages.connection

import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgCommunityInvitationResp : AbsMsgResp() {
    enum class Result(val value: Byte) {
        UNKNOWN(-1),
        SUCCESS(0),
        INVALID(1),
        BAD_REQUEST(2),
        INTERNAL_ERROR(3),
        UNSUPPORTED_VERSION(4);

        companion object {
            @JvmStatic
            fun fromValue(value: Byte): Result {
                for (result in values()) {
                    if (result.value == value) {
                        return result
                    }
                }
                return UNKNOWN
            }
        }
    }

    var result: Result = Result.UNKNOWN

    /**
     * One byte, matching the single get() in readBuffer.
     */
    override fun length(): Int {
        return 1
    }

    override fun readBuffer(bufferToRead: ByteBuffer) {
        result = Result.fromValue(bufferToRead.get())
    }

    init {
        serviceId = MessageIds.Service.SVC_CONNECTION
        messageId = MessageIds.Message.MSG_COMMUNITY_INVITATION_RESP
    }

    override fun dump() {
        VeldaLiaLog.v(MsgCommunityInvitationResp::class.java.simpleName)
        VeldaLiaLog.v("- result: $result")
    }
}
