/*
 * Builds a request that carries a single device id string. The id lives in an AttrString, which
 * both measures and writes it. Because length and writeBuffer delegate to that same attribute, the
 * size reported always matches the bytes written.
 */
package com.veldalia.gtwinterface.messages.team

import stringdump.StringDumper
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrString
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgGetBeaconReq : AbsMsgReq() {
    private val deviceIdAttrString = AttrString()

    init {
        serviceId = MessageIds.Service.SVC_TEAM_MNGT
        messageId = MessageIds.Message.MSG_GET_BEACON_REQ
    }

    fun setDeviceId(deviceId: String) {
        deviceIdAttrString.string(deviceId)
    }

    fun getDeviceId(): String {
        return deviceIdAttrString.string()
    }

    /**
     * The size is whatever the attribute will write, so any encoding overhead the attribute adds
     * is counted here too.
     */
    override fun length(): Int {
        return deviceIdAttrString.length()
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        deviceIdAttrString.writeBuffer(bufferToWrite)
    }

    override fun dump() {
        VeldaLiaLog.v("MsgGetBeaconReq :")

        StringDumper.dump("-device id: ", getDeviceId())
    }
}
