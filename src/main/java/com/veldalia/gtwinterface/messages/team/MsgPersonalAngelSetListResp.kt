/*
 * Decodes the reply to the personal angel set-list request. The payload is request id, user id and
 * a one-byte result code, nine bytes in all, read in that order by readBuffer. The companion
 * constants give the wire values of the result byte. dump turns that byte into a name for logging.
 * The init block tags the message with the team service and the set-list response id.
 */
package com.veldalia.gtwinterface.messages.team

import valuedump.DumpValueFormatter
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgPersonalAngelSetListResp : AbsMsgResp() {

    init {
        serviceId = MessageIds.Service.SVC_TEAM_MNGT
        messageId = MessageIds.Message.MSG_PERSONALANGEL_SETLIST_RESP
    }

    /**
     * The result codes run from 0x00 to 0x07. Both the default value of result and the names in
     * dump depend on these values.
     */
    companion object {
        @JvmStatic
        val PERSONALANGEL_SETLIST_RESULT_UNDEFINED: Byte = 0x00
        @JvmStatic
        val PERSONALANGEL_SETLIST_RESULT_SUCCESS: Byte = 0x01
        @JvmStatic
        val PERSONALANGEL_SETLIST_RESULT_UNAUTHORIZED: Byte = 0x02
        @JvmStatic
        val PERSONALANGEL_SETLIST_RESULT_UNKNOWNUSER: Byte = 0x03
        @JvmStatic
        val PERSONALANGEL_SETLIST_RESULT_DBERROR: Byte = 0x04
        @JvmStatic
        val PERSONALANGEL_SETLIST_RESULT_DBUNAVAILABLE: Byte = 0x05
        @JvmStatic
        val PERSONALANGEL_SETLIST_RESULT_TOOMANYANGELS: Byte = 0x06
        @JvmStatic
        val PERSONALANGEL_SETLIST_RESULT_ERROR: Byte = 0x07
    }

    var requestId: Int = 0
    var userId: Int = 0
    /**
     * Stays at the undefined code until readBuffer stores the received byte.
     */
    var result: Byte = PERSONALANGEL_SETLIST_RESULT_UNDEFINED

    override fun length(): Int {
        // Two 4-byte ints plus one result byte, matching the three reads in readBuffer.
        return 4 + 4 + 1
    }

    override fun readBuffer(bufferToRead: ByteBuffer) {
        // The reads must follow the wire order. Each one advances the buffer position and uses the
        // buffer's byte order.
        requestId = bufferToRead.getInt()
        userId = bufferToRead.getInt()
        result = bufferToRead.get()
    }

    override fun dump() {
        VeldaLiaLog.v("Message MSG_PERSONALANGEL_SETLIST_RESP")
        DumpValueFormatter.dump("  - Request Id              : ", requestId)
        DumpValueFormatter.dump("  - User Id                 : ", userId)

        // Every defined code has its own name here. Any other byte, for example 0x08, reaches the
        // else branch and is logged as UNDEFINED, the same as 0x00.
        VeldaLiaLog.v(
            "  - Result                 : ${
                when (result) {
                    PERSONALANGEL_SETLIST_RESULT_SUCCESS -> "SUCCESS"
                    PERSONALANGEL_SETLIST_RESULT_UNAUTHORIZED -> "UNAUTHORIZED"
                    PERSONALANGEL_SETLIST_RESULT_UNKNOWNUSER -> "UNKNOWNUSER"
                    PERSONALANGEL_SETLIST_RESULT_DBERROR -> "DBERROR"
                    PERSONALANGEL_SETLIST_RESULT_DBUNAVAILABLE -> "DBUNAVAILABLE"
                    PERSONALANGEL_SETLIST_RESULT_TOOMANYANGELS -> "TOOMANYANGELS"
                    PERSONALANGEL_SETLIST_RESULT_ERROR -> "ERROR"
                    PERSONALANGEL_SETLIST_RESULT_UNDEFINED -> "UNDEFINED"

                    else -> "UNDEFINED"
                }
            }"
        )
    }

}
