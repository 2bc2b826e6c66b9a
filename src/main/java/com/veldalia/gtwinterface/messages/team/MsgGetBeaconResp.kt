/*
 * Decodes a response made of a one-byte result code followed by a beacon attribute. readBuffer
 * reads the result first and then lets the attribute consume the rest, which follows the wire
 * order. length adds one byte for the result to the beacon's own size. dump logs the enum name and
 * then delegates to the beacon's dump.
 */
package com.veldalia.gtwinterface.messages.team

import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrBeacon
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgGetBeaconResp : AbsMsgResp() {
    enum class Result(val value: Byte) {
        UNDEFINED(0), SUCCESS(1), UNAUTHORIZED(2), NOT_EXISTING(3), DB_ERROR(4), DB_UNAVAILABLE(5);

        companion object {
            @JvmStatic
            fun fromValue(value: Byte): Result {
                // An unrecognised byte, for example 9, maps to UNDEFINED instead of throwing, so
                // it looks the same as a received 0.
                return values().firstOrNull { it.value == value } ?: UNDEFINED
            }
        }
    }

    var result = Result.UNDEFINED
    var attrBeacon = AttrBeacon()

    init {
        serviceId = MessageIds.Service.SVC_TEAM_MNGT
        messageId = MessageIds.Message.MSG_GET_BEACON_RESP
    }

    override fun length(): Int {
        // The extra 1 is the result byte that precedes the beacon.
        return attrBeacon.length()+1
    }

    override fun readBuffer(bufferToRead: ByteBuffer) {
        result = Result.fromValue(bufferToRead.get())
        attrBeacon.readBuffer(bufferToRead)
    }

    override fun dump() {
        VeldaLiaLog.v("MsgGetBeaconResp :")

        VeldaLiaLog.v("-result: ${result}")

        VeldaLiaLog.v("-attr beacon:")
        attrBeacon.msgDump()
    }
}
