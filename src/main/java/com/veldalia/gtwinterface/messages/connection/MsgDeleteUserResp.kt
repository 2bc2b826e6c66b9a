/*
 * Decodes the reply to a delete-user request: one result byte, matched against Result and logged
 * by dump().
 */
package com.veldalia.gtwinterface.messages.connection

import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgDeleteUserResp : AbsMsgResp() {

    /**
     * Unlike the replies that use -1, 0 here means UNKNOWN and success is 1.
     */
    enum class Result (val value:Byte) {
        UNKNOWN(0),
        SUCCESS(1),
        UNAUTHORIZED(2),
        DB_ERROR(3),
        DB_UNAVAILABLE(4);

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

    init {
        serviceId = MessageIds.Service.SVC_CONNECTION
        messageId = MessageIds.Message.MSG_DELETE_USER_RESP
    }

    override fun length(): Int {
        return 1
    }

    override fun readBuffer(bufferToRead: ByteBuffer) {
        result = Result.fromValue(bufferToRead.get())
    }

    override fun dump() {
        VeldaLiaLog.v(MsgDeleteUserResp::class.java.simpleName)
        VeldaLiaLog.v("- Result: $result")
    }
}
