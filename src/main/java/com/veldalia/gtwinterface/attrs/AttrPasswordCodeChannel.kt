/*
 * Encodes one delivery channel for a password code as a type byte followed by the destination
 * string. The destination property reads and writes through an AttrString, which handles that
 * string's own encoding, so length() is one plus that string's length.
 */
package com.veldalia.gtwinterface.attrs

import stringdump.StringDumper
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class AttrPasswordCodeChannel : Attr() {

    enum class ChannelType(val value: Byte) {
        UNKNOWN(0),
        MAIL(1),
        SMS(2);
        companion object {
            @JvmStatic
            fun fromValue(value: Byte): ChannelType {
                ChannelType.values().forEach { v ->
                    if (v.value == value)
                        return v
                }
                return UNKNOWN
            }
        }
    }

    var type: ChannelType = ChannelType.UNKNOWN

    private val destinationAttrString = AttrString()
    var destination: String
        get() = this.destinationAttrString.string()
        set(value) {
            this.destinationAttrString.string(value)
        }

    override fun length(): Int {
        return 1 + this.destinationAttrString.length()
    }

    override fun msgDump() {
        VeldaLiaLog.v("- Attr Password Code Channel  : ")
        VeldaLiaLog.v("    - Type        : ${this.type}")
        StringDumper.dump("    - Destination : ", this.destination)
    }

    override fun readBuffer(bufferToRead: ByteBuffer) {
        this.type = ChannelType.fromValue(bufferToRead.get())
        // Must follow the type byte, matching the order writeBuffer uses.
        this.destinationAttrString.readBuffer(bufferToRead)
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.put(this.type.value)
        this.destinationAttrString.writeBuffer(bufferToWrite)
    }
}
