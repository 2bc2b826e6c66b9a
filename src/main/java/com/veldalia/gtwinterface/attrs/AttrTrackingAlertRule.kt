/*
 * Tracking data entry of type ALERT_RULE that carries no payload: it reports zero length, and
 * reading or writing leaves the buffer position unchanged.
 */
package com.veldalia.gtwinterface.attrs

import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class AttrTrackingAlertRule : AttrTrackingData(TrackingDataType.ALERT_RULE) {

    override fun length(): Int {
        return 0
    }

    override fun msgDump() {
        VeldaLiaLog.v("      - AttrTrackingAlertRule  : ")
    }

    override fun readBuffer(bufferToRead: ByteBuffer) {
        // No payload
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        // No payload
    }
}
