/*
 * Tracking data entry of type TRIGGER_MODE_ENABLED with a fixed 13-byte payload: one trigger mode
 * byte, an 8-byte alert id and a 4-byte expiration, always in that order. readBuffer and
 * writeBuffer walk the same order, and length adds 1 + 8 + 4 to match.
 */
package com.veldalia.gtwinterface.attrs

import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class AttrTrackingTriggerModeEnabled : AttrTrackingData(TrackingDataType.TRIGGER_MODE_ENABLED) {

    /**
     * Starts as UNDEFINED, and writeBuffer writes it unchanged if it is never set.
     */
    var triggerMode: TriggerMode = TriggerMode.UNDEFINED
    var alertId : Long = 0
    var expiration : Int = 0

    override fun length(): Int {
        return 1 + Long.SIZE_BYTES + Int.SIZE_BYTES
    }

    override fun msgDump() {
        VeldaLiaLog.v("      - AttrTrackingTriggerModeEnabled  : ")
        VeldaLiaLog.v("        - Type               : $type")
        VeldaLiaLog.v("        - triggerMode        : $triggerMode")
        VeldaLiaLog.v("        - alertId            : $alertId")
        VeldaLiaLog.v("        - expiration         : $expiration")
    }

    override fun readBuffer(bufferToRead: ByteBuffer) {
        triggerMode = TriggerMode.fromValue(bufferToRead.get())
        alertId = bufferToRead.long
        expiration = bufferToRead.int
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.put(triggerMode.value)
        bufferToWrite.putLong(alertId)
        bufferToWrite.putInt(expiration)
    }
}
