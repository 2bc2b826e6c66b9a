/*
 * Two-byte attribute that reads and writes type, then configuration, as single bytes, so length()
 * is always 2 and both sides must keep that order.
 */
package com.veldalia.gtwinterface.attrs

import valuedump.DumpValueFormatter
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class AttrFieldConfiguration : Attr() {
  var type: Byte = 0
  var configuration: Byte = 0

  override fun length(): Int {
    return 2
  }

  override fun msgDump() {
    VeldaLiaLog.v("    - AttrFieldConfiguration")
    // toInt sign-extends, so a stored byte 0xFF is logged as -1.
    DumpValueFormatter.dump("      - type : ", type.toInt())
    DumpValueFormatter.dump("      - configuration : ", configuration.toInt())

  }

  override fun readBuffer(bufferToRead: ByteBuffer) {
    type = bufferToRead.get()
    configuration = bufferToRead.get()
  }

  override fun writeBuffer(bufferToWrite: ByteBuffer) {
    bufferToWrite.put(type)
    bufferToWrite.put(configuration)
  }
}
