/*
 * Builds the event management request that removes a set of events. It is written as an int count,
 * then one long per id in list order, then a single deleteLevel byte.
 */
package com.veldalia.gtwinterface.messages.event

import longdump.LongDumper
import valuedump.DumpValueFormatter
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgEventRemoveReq : AbsMsgReq() {
    var eventIdList : MutableList<Long> = mutableListOf()
    /**
     * Defaults to 0, the same value as REMOVE_EVENT_FOR_USER.
     */
    var deleteLevel : Byte = 0

    init {
        serviceId = MessageIds.Service.SVC_EVENT_MNGT
        messageId = MessageIds.Message.MSG_EVENT_REMOVE_REQ
    }

    override fun dump() {
        VeldaLiaLog.v("Message MsgEventRemoveReq")
        DumpValueFormatter.format("    number of events to remove : ", eventIdList.size)
        // sorted() works on a copy, so the log shows ids in ascending order while writeBuffer
        // still sends them in insertion order.
        eventIdList.sorted().forEach {
            LongDumper.dump("     - remove event : ", it)
        }
        DumpValueFormatter.format("delete level : ", deleteLevel.toInt())
    }

    override fun length() : Int {
        // 4 count bytes, plus 1 level byte, plus 8 per id: three ids give 29 bytes.
        return 5 + eventIdList.size * 8
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.putInt(eventIdList.size)
        eventIdList.forEach {
            bufferToWrite.putLong(it)
        }
        bufferToWrite.put(deleteLevel)
    }

    companion object {
        const val REMOVE_EVENT_FOR_USER : Byte = 0
        const val REMOVE_EVENT_FOR_USER_AND_SERVER : Byte = 1
    }
}
