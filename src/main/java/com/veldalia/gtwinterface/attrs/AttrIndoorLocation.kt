/*
 * Indoor location attribute: an 8-byte detection time followed by a nested beacon attribute, read
 * and written in that order. The time passes through VeldaLiaAppContext conversion helpers on the
 * way in and on the way out, so the field holds the converted value while the buffer holds the
 * other form.
 */
package com.veldalia.gtwinterface.attrs

import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class AttrIndoorLocation : Attr() {
  var detectionDateTime: Long = 0
  var attrBeacon: AttrBeacon = AttrBeacon()

  override fun length(): Int {
    // 8 bytes for the long time, plus whatever length the beacon reports.
    return 8 + attrBeacon.length()
  }

  override fun msgDump() {
    VeldaLiaLog.v("AttrIndoorLocation")
    VeldaLiaLog.v("-Detection date time: " + detectionDateTime)
    VeldaLiaLog.v("attrBeacon:")
    attrBeacon.msgDump()
  }

  override fun readBuffer(bufferToRead: ByteBuffer) {
    detectionDateTime = VeldaLiaAppContext.convertTimeFromWindowsToLinux(bufferToRead.long)
    attrBeacon.readBuffer(bufferToRead)
  }

  override fun writeBuffer(bufferToWrite: ByteBuffer) {
    bufferToWrite.putLong(VeldaLiaAppContext.convertTimeFromLinuxToWindows(detectionDateTime))
    attrBeacon.writeBuffer(bufferToWrite)
  }
}
