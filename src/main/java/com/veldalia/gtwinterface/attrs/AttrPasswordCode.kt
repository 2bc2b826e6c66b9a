/*
 * Encodes the settings for a password code: a length byte, a character-type byte, then a list of
 * delivery channels handled by AttrList. readBuffer and writeBuffer visit these in the same order,
 * and length() counts the two leading bytes plus the list's own size.
 */
package com.veldalia.gtwinterface.attrs

import valuedump.DumpValueFormatter
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class AttrPasswordCode : Attr() {

    private var channelAttrList: AttrList<AttrPasswordCodeChannel> =
        AttrList(AttrPasswordCodeChannel::class.java)

    /**
     * Gets and sets go straight through to channelAttrList, which is the object that readBuffer
     * and writeBuffer serialise.
     */
    var channelList: List<AttrPasswordCodeChannel>
        get() = this.channelAttrList.get()
        set(value) {
            this.channelAttrList.set(value)
        }

    var characterLength: Byte = 0
    var charactersType: CharactersType = CharactersType.ALPHANUMERIC

    @Suppress("unused")
    enum class CharactersType(val value: Byte) {
        DIGITAL(1),
        ALPHANUMERIC(2);

        companion object {
            @JvmStatic
            fun fromValue(value: Byte): CharactersType {
                CharactersType.values().forEach { v ->
                    if (v.value == value)
                        return v
                }
                return ALPHANUMERIC
            }
        }
    }


    override fun length(): Int {
        // The 2 covers characterLength and charactersType.
        return 2 + this.channelAttrList.length()
    }

    override fun msgDump() {
        VeldaLiaLog.v("- Attr Password Code : ")
        DumpValueFormatter.format("    - Character length : ",this.characterLength)
        VeldaLiaLog.v("    - Characters type  : ${this.charactersType}")
        this.channelAttrList.msgDump()
    }

    override fun readBuffer(bufferToRead: ByteBuffer) {
        this.characterLength = bufferToRead.get()
        this.charactersType = CharactersType.fromValue(bufferToRead.get())
        this.channelAttrList.readBuffer(bufferToRead)
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.put(this.characterLength)
        bufferToWrite.put(this.charactersType.value)
        this.channelAttrList.writeBuffer(bufferToWrite)
    }
}
