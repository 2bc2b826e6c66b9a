/*
 * Builds the request that starts an emergency state for a list of alert rule ids, together with a
 * message text. writeBuffer sends an int count, then one int per id in list order, then the
 * message attribute; length() sums the same three parts.
 */
package com.veldalia.gtwinterface.messages.sos

import stringdump.StringDumper
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrWString
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer
import java.util.ArrayList

class MsgEmergencyStateStartReq: AbsMsgReq() {
    var alertRuleIdList: ArrayList<Int> = arrayListOf()
    private val messageAttrWString = AttrWString()
    /**
     * Reads and writes go through messageAttrWString, so the text that gets serialized is the last
     * value set.
     */
    var message: String
        get() {
            return messageAttrWString.string()
        }
        set(value) {
            messageAttrWString.string(value)
        }

    init {
        serviceId = MessageIds.Service.SVC_SOS_MNGT
        messageId = MessageIds.Message.MSG_EMERGENCY_STATE_START_REQ
    }

    override fun dump() {
        VeldaLiaLog.v("MsgEmergencyStateStartReq:")
        VeldaLiaLog.v("alert rule id list: $alertRuleIdList")
        StringDumper.dump("message: ", message)
    }

    override fun length(): Int {
        // 4 for the alertRuleIdList size + size of alertRuleId list + message size
        return 4 + alertRuleIdList.size * 4 + messageAttrWString.length()
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.putInt(alertRuleIdList.size)
        alertRuleIdList.forEach {
            bufferToWrite.putInt(it)
        }
        // The message comes after the ids; with two ids, 4 + 2*4 = 12 bytes precede it.
        messageAttrWString.writeBuffer(bufferToWrite)
    }
}
