/*
 * Handles an attribute whose whole payload is one object-version byte: readBuffer stores it,
 * writeBuffer writes it back, and length reports 1.
 */
package com.veldalia.gtwinterface.attrs

import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

@Suppress("PropertyName", "unused", "LocalVariableName")
class AttrUnknown: Attr() {
    private val attrUnknownObjV1: Byte = 0x01

    private var attrUnknownCurrentObjVersion: Byte = attrUnknownObjV1

    override fun readBuffer(bufferToRead: ByteBuffer) {
        attrUnknownCurrentObjVersion = bufferToRead.get()

        // An unrecognised version is only logged; it stays stored, so writeBuffer echoes it back
        // unchanged.
        when (attrUnknownCurrentObjVersion) {
            attrUnknownObjV1 -> { }

            else -> {
               VeldaLiaLog.e("object version unknown : $attrUnknownCurrentObjVersion")
            }
        }
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.put(attrUnknownCurrentObjVersion)
    }

    override fun msgDump() {
        VeldaLiaLog.v("    - AttrUnknown")
    }

    override fun length(): Int {
        return 1
    }
}
