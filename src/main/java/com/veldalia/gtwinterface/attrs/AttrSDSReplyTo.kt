/*
 * Encodes a reply reference as an 8-byte id followed by a wide string whose encoding AttrWString
 * handles; both come from constructor parameters that default to 0 and a new AttrWString. length()
 * is 8 for the id plus the string's own length, and reads and writes use the same order.
 */
package com.veldalia.gtwinterface.attrs

import longdump.LongDumper
import stringdump.StringDumper
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class AttrSDSReplyTo (private var id: Long = 0, private val content: AttrWString = AttrWString()) : Attr() {

    override fun length(): Int {
        return 8 + this.content.length()
    }

    override fun msgDump() {
        VeldaLiaLog.v("      - Attr SDS reply to  : ")
        LongDumper.dump("        - Id        : ", this.id)
        StringDumper.dump("        - Content        : ", this.content.string())
    }

    override fun readBuffer(bufferToRead: ByteBuffer) {
        this.id =                      bufferToRead.long
        this.content.readBuffer(bufferToRead)
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.putLong(this.id)
        this.content.writeBuffer(bufferToWrite)
    }

}
