/*
 * Holds the reply to an incident creation request. readBuffer takes localId (8 bytes), a result
 * byte, then crisisId (8 bytes), for 17 bytes in all. The raw byte becomes a Result only when
 * result is read.
 */
package com.veldalia.gtwinterface.messages.incident

import longdump.LongDumper
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.messages.AbsMsgResp
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgIncidentCreateResp : AbsMsgResp() {
    var localId : Long = 0
    var crisisId : Long = 0
    private var _result : Byte = 0

    init {
        serviceId = MessageIds.Service.SVC_INCIDENT_MNGT
        messageId = MessageIds.Message.MSG_INCIDENT_CREATE_RESP
    }

    /**
     * Computed on each access, so it always reflects the last byte that readBuffer stored.
     */
    val result: Result get() = Result.getFromValue(_result)

    override fun dump() {
        VeldaLiaLog.v("    MsgIncidentCreateResp :")
        LongDumper.dump("    - Local Id        : ", localId)
        VeldaLiaLog.v("    - Result\t\t  : $_result ${"(${result})"}")
    }

    override fun length(): Int {
        return 17
    }

    override fun readBuffer(bufferToRead: ByteBuffer) {
        localId = bufferToRead.long
        _result = bufferToRead.get()
        crisisId = bufferToRead.long
    }

    enum class Result(val value: Byte) {
        UNDEFINED(0),
        SUCCESS(1),
        UNAUTHORIZED(2),
        DB_ERROR(3),
        DB_UNAVAILABLE(4),
        FILE_ERROR(5),
        NO_INCIDENT_RULE(6),
        INVALID_CONTENT(7),
        MEDIA_ERROR(8),
        NO_CRISIS_CONTEXT(9);

        companion object {
            @JvmStatic
            fun getFromValue(value : Byte) : Result {
                // Searches the ten constants in turn; a byte with no match, such as 42, yields
                // UNDEFINED, just as 0 does.
                return values().find {
                    it.value == value
                }?:UNDEFINED
            }
        }
    }
}
