/*
 * Encodes an answer attribute as a short id, then a wide-string content, then a string color, and
 * reads the same fields back in that order.
 */
package com.veldalia.gtwinterface.attrs

import valuedump.DumpValueFormatter
import stringdump.StringDumper
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class AttrAnswer constructor(private var id: Short, private val content: AttrWString, private val color: AttrString)
    : Attr() {

    /**
     * Two bytes for the id plus whatever the two nested strings report for their own encoded size.
     */
    override fun length(): Int = 2 + content.length() + color.length()

    override fun msgDump() {
        VeldaLiaLog.v("      - Attr Answer  : ")
        DumpValueFormatter.dumpValue("        - Id        : ", id)
        StringDumper.dumpString("        - Content        : ", content.string())
        StringDumper.dumpString("        - Color              : ", color.string())
    }

    override fun readBuffer(bufferToRead: ByteBuffer)
    {
        // Reads the id short and stores it, keeping the position aligned with writeBuffer.
        id = bufferToRead.short
        content.readBuffer(bufferToRead)
        color.readBuffer(bufferToRead)
    }

    /**
     * Field order must match readBuffer exactly, or the decoded content and color would be
     * misread.
     */
    override fun writeBuffer(bufferToWrite: ByteBuffer)
    {
        bufferToWrite.putShort(id)
        content.writeBuffer(bufferToWrite)
        color.writeBuffer(bufferToWrite)
    }
}
