/*
 * Builds the request that stops the emergency state for a list of alert rule ids. It is written as
 * an int count followed by one int per id.
 */
package com.veldalia.gtwinterface.messages.sos

import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer
import java.util.ArrayList

class MsgEmergencyStateStopReq: AbsMsgReq() {
    var alertRuleIdList: ArrayList<Int> = arrayListOf()


    init {
        serviceId = MessageIds.Service.SVC_SOS_MNGT
        messageId = MessageIds.Message.MSG_EMERGENCY_STATE_STOP_REQ
    }

    override fun dump() {
        VeldaLiaLog.v("MsgEmergencyStateStopReq:")
        VeldaLiaLog.v("alert rule id list: $alertRuleIdList")
    }

    override fun length(): Int {
        // 4 for the alertRuleIdList size + size of alertRuleIdList list
        return 4 + alertRuleIdList.size * 4
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.putInt(alertRuleIdList.size)
        // Ids go out in list order with no sorting or deduplication, so a repeated id is sent
        // twice; three ids make 16 bytes.
        alertRuleIdList.forEach {
            bufferToWrite.putInt(it)
        }
    }
}
