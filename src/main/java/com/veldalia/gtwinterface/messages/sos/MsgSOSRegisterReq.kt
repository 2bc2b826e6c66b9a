/*
 * Builds the SOS registration request. It writes a context long, two ints and a register type byte
 * in that order, for a fixed 17 bytes.
 */
package com.veldalia.gtwinterface.messages.sos

import longdump.LongDumper
import valuedump.DumpValueFormatter
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgSOSRegisterReq : AbsMsgReq() {
    var sosContextId: Long = 0
    var registerContextId: Int = 0
    var lastSOSFrameGlobalId: Int = 0
    /**
     * Starts as UNDEFINED, so a type that is never set still sends byte 0.
     */
    var registerType: RegisterType = RegisterType.UNDEFINED

    init {
        serviceId = MessageIds.Service.SVC_SOS_MNGT
        messageId = MessageIds.Message.MSG_SOS_REGISTER_REQ
    }

    override fun dump() {
        VeldaLiaLog.v("MsgSOSRegisterReq :")
        LongDumper.dump("- SOS Context Id: ", sosContextId)
        DumpValueFormatter.format("- Register Context Id: ", registerContextId)
        DumpValueFormatter.format("- Last SOS Frame Global Id: ", lastSOSFrameGlobalId)
        VeldaLiaLog.v("- Register type: $registerType")
    }

    override fun length(): Int {
        // 8 for sosContextId, 4 + 4 for the two ints, and 1 for the register type byte.
        return 17
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.putLong(sosContextId)
        bufferToWrite.putInt(registerContextId)
        bufferToWrite.putInt(lastSOSFrameGlobalId)
        // Sends the value stored in the enum, not its ordinal, although the two happen to match
        // here (0, 1, 2).
        bufferToWrite.put(registerType.value)
    }

    enum class RegisterType(var value : Byte) {
        UNDEFINED(0),
        FULL(1),
        WITHOUT_FRAMES(2),
    }
}
