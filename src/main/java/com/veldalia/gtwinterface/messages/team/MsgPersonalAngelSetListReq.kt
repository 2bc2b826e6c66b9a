/*
 * Encodes a request that sets a user's list of personal angel ids. The layout is request id (4
 * bytes), user id (4 bytes), a one-byte count, then each id as a 4-byte int in list order. length
 * computes exactly this size from the current list, so the list should not change between sizing
 * and writing.
 */
package com.veldalia.gtwinterface.messages.team

import valuedump.DumpValueFormatter
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgPersonalAngelSetListReq : AbsMsgReq() {


    init {
        serviceId = MessageIds.Service.SVC_TEAM_MNGT
        messageId = MessageIds.Message.MSG_PERSONALANGEL_SETLIST_REQ
    }

    var requestId: Int = 0
    var userId: Int = 0
    var personalAngelIdList: MutableList<Int> = mutableListOf()

    override fun length(): Int {
        // The fixed part is request id plus user id plus the count byte. Each list entry adds 4,
        // so three ids give 9 + 12 = 21 bytes.
        var length: Int = 4 + 4 + 1

        for (i in personalAngelIdList) {
            length += 4
        }

        return length
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.putInt(requestId)
        bufferToWrite.putInt(userId)

        // The count goes out as a single byte, so the wire carries only the low 8 bits of the list
        // size.
        bufferToWrite.put((personalAngelIdList.size).toByte())
        for (i in personalAngelIdList) {
            bufferToWrite.putInt(i)
        }
    }

    override fun dump() {
        VeldaLiaLog.v("Message MSG_PERSONALANGEL_SETLIST_REQ")
        DumpValueFormatter.dump("  - Request Id              : ", requestId)
        DumpValueFormatter.dump("  - User Id                 : ", userId)


        // An empty list logs a note instead of a zero count, though the count byte 0 is still
        // written.
        if (personalAngelIdList.size == 0)
            VeldaLiaLog.v("  - No personal angel")
        else {
            DumpValueFormatter.dump("  - Personal Angels in list : ", personalAngelIdList.size)

            for (i in personalAngelIdList) {
                DumpValueFormatter.dump("personal Angel Id : ", i)
            }
        }
    }
}
