/*
 * Tracking data entry of type INDOOR_LOCATION whose payload is just one AttrIndoorLocation;
 * length, read and write all delegate to it, so its layout is that object's layout.
 */
package com.veldalia.gtwinterface.attrs

import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class AttrTrackingIndoorLocation : AttrTrackingData(TrackingDataType.INDOOR_LOCATION) {

    var indoorLocation = AttrIndoorLocation()

    override fun length(): Int {
        return indoorLocation.length()
    }

    override fun msgDump() {
        VeldaLiaLog.v("- AttrTrackingIndoorLocation  : ")
        // Logs the object's string form rather than calling its msgDump.
        VeldaLiaLog.v("- indoorLocation: $indoorLocation")
    }

    override fun readBuffer(bufferToRead: ByteBuffer) {
        indoorLocation.readBuffer(bufferToRead)
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        indoorLocation.writeBuffer(bufferToWrite)
    }
}
