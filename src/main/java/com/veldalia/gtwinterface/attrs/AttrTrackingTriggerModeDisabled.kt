/*
 * Tracking data entry of type TRIGGER_MODE_DISABLED whose payload is one byte, the trigger mode's
 * value. readBuffer turns that byte back into a TriggerMode through TriggerMode.fromValue, and
 * writeBuffer puts the mode's value, so length is fixed at one.
 */
package com.veldalia.gtwinterface.attrs

import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class AttrTrackingTriggerModeDisabled : AttrTrackingData(TrackingDataType.TRIGGER_MODE_DISABLED) {

    var triggerMode: TriggerMode = TriggerMode.UNDEFINED

    override fun length(): Int {
        return Byte.SIZE_BYTES
    }

    override fun msgDump() {
        VeldaLiaLog.v("      - AttrTrackingTriggerModeDisabled  : ")
        VeldaLiaLog.v("        - Type               : $type")
        VeldaLiaLog.v("        - triggerMode        : $triggerMode")
    }

    override fun readBuffer(bufferToRead: ByteBuffer) {
        triggerMode = TriggerMode.fromValue(bufferToRead.get())
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.put(triggerMode.value)
    }
}
