/*
 * Tracking data entry of type LOCATION that wraps a single AttrLocation. Length, reading and
 * writing all delegate to that object, and msgDump adds the type before the location's own dump.
 */
package com.veldalia.gtwinterface.attrs

import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class AttrTrackingLocation : AttrTrackingData(TrackingDataType.LOCATION) {

    var location: AttrLocation = AttrLocation();

    override fun length(): Int {
        return location.length()
    }

    override fun msgDump() {
        VeldaLiaLog.v("      - AttrTrackingLocation  : ")
        VeldaLiaLog.v("        - Type               : $type")
        VeldaLiaLog.v("        - location           : ")
        this.location.msgDump()
    }

    override fun readBuffer(bufferToRead: ByteBuffer) {
        this.location.readBuffer(bufferToRead)
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        this.location.writeBuffer(bufferToWrite)
    }
}
