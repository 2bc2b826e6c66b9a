/*
 * Builds the second form of the tracking request, made of a sequence number, an alert rule id, a
 * timestamp, a battery level byte, a type byte and a tracking data attribute. As with checkpoints,
 * the constructor takes the next shared sequence number and the current battery level.
 * trackingData must be assigned before dump(), length() or writeBuffer() is called, because each
 * of them reads it.
 */
package com.veldalia.gtwinterface.messages.tracking

import longdump.LongDumper
import valuedump.DumpValueFormatter
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrTrackingData
import com.veldalia.gtwinterface.messages.AbsMsgReq
import com.veldalia.utils.DeviceUtils
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class MsgTrackingReq2 : AbsMsgReq() {
    var alertRuleId = 0
    private var batteryLevel: Int = BATTERY_LEVEL_UNDEFINED
    var dateTime: Long = 0
    /**
     * Reading it before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var trackingData: AttrTrackingData
    var sequenceId = 0

    init {
        serviceId = MessageIds.Service.SVC_TRACKING
        messageId = MessageIds.Message.MSG_TRACKING_REQ_2
        sequenceId = TrackingSequenceId.getNextSequenceId()

        batteryLevel = DeviceUtils.getBatteryLevel()
    }

    override fun dump() {
        VeldaLiaLog.v("MsgTrackingReq2")
        DumpValueFormatter.dump("- sequenceId: ", sequenceId)
        DumpValueFormatter.dump("- alertRuleId: ", alertRuleId)
        LongDumper.dump("- dateTime: ", dateTime)
        VeldaLiaLog.v("- batteryLevel: $batteryLevel")
        VeldaLiaLog.v("- trackingDataType: " + trackingData.type)
        VeldaLiaLog.v("- trackingData:")
        trackingData.msgDump()
    }

    override fun length(): Int {
        // For example, if trackingData.length() is 20, the message is 4 + 4 + 8 + 1 + 1 + 20 = 38
        // bytes.
        return 4 + 4 + 8 + 1 + 1 + trackingData.length()
        // +1 for battery level
        // +1 for trackingData type
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.let {
            it.putInt(sequenceId)
            it.putInt(alertRuleId)
            it.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(dateTime))
            // Truncated to its low byte, as in MsgCheckpointReq.
            it.put(batteryLevel.toByte())
            // The type byte comes before the attribute's own bytes, and length() counts it as its
            // own separate byte.
            it.put(trackingData.type.value)
            trackingData.writeBuffer(it)
        }
    }

    private companion object {
        @Deprecated("DO NOT USE this flag anymore. Use battery status instead.")
        const val BATTERY_LEVEL_UNDEFINED = 101
    }
}
