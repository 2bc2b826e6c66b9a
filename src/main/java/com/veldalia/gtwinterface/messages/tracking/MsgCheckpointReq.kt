/*
 * Builds a tracking checkpoint request that carries a sequence number, an alert rule id, a
 * timestamp, a code string and a battery level byte. The constructor itself takes the next shared
 * sequence number and reads the battery level, so every instance advances the counter, whether or
 * not it is sent. Callers then set alertRuleId, dateTime and code before writeBuffer() emits the
 * fields in the order that length() counts them.
 */
package com.veldalia.gtwinterface.messages.tracking

import valuedump.DumpValueFormatter
import stringdump.StringDumper
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrString
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.utils.DeviceUtils
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgCheckpointReq : AbsMsgReq() {
    var alertRuleId = 0
    var code: String
        get() = _code.string()
        set(value) {
            _code.string(value)
        }
    /**
     * init overwrites this with DeviceUtils.getBatteryLevel(), so 101 only serves as the initial
     * value.
     */
    private var batteryLevel: Int = BATTERY_LEVEL_UNDEFINED
    var dateTime: Long = 0
    var sequenceId: Int = 0
    private val _code: AttrString

    init {
        serviceId = MessageIds.Service.SVC_TRACKING
        messageId = MessageIds.Message.MSG_CHECKPOINT_REQ

        _code = AttrString()
        // Shares the counter with MsgTrackingReq2, so the two request types draw from one
        // increasing sequence.
        sequenceId = TrackingSequenceId.getNextSequenceId()

        batteryLevel = DeviceUtils.getBatteryLevel()
    }

    override fun dump() {
        VeldaLiaLog.v("MsgCheckpointReq")
        DumpValueFormatter.dump("- sequenceId: ", sequenceId)
        DumpValueFormatter.dump("- alertRuleId: ", alertRuleId)
        VeldaLiaLog.v("- dateTime: $dateTime")
        StringDumper.dump("- code: ", code)
        DumpValueFormatter.dump("- batteryLevel: ", batteryLevel)
    }

    override fun length(): Int {
        // Counts 4 for sequenceId, 4 for alertRuleId and 8 for dateTime, then the code attribute's
        // own length.
        return 4 + 4 + 8 + _code.length() + 1
        // +1 for battery level
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.let {
            it.putInt(sequenceId)
            it.putInt(alertRuleId)
            it.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(dateTime))
            _code.writeBuffer(it)
            // toByte() keeps only the low 8 bits, so levels up to 127, including 101, come through
            // intact.
            it.put(batteryLevel.toByte())
        }
    }

    private companion object {
        @Deprecated("DO NOT USE this flag anymore. Use battery status instead.")
        const val BATTERY_LEVEL_UNDEFINED = 101
    }
}
