/*
 * Reads and writes one audio fragment of a muxed frame as a versioned binary record: a version
 * byte, a 4-byte originator, a 1-byte codec, a 2-byte unsigned data length followed by that many
 * bytes, and a 2-byte RMS value. readBuffer dispatches on the version byte to readObjV1, while
 * writeBuffer emits the current version, so both must keep the same field order. length() reports
 * the same layout in bytes.
 */
package com.veldalia.gtwinterface.attrs

import valuedump.DumpValueFormatter
import com.veldalia.gtwinterface.enums.Codec
import com.veldalia.utils.VeldaLiaLog
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer

class AttrMuxedAudioFragmentFrame : Attr {

    companion object {
        private const val OBJECT_VERSION_1: Byte = 1

        private const val OBJECT_CURRENT_VERSION: Byte = 1
    }

    var originator: Int = 0 // 4 bytes

    /**
     * Holds the raw wire byte; the codec property converts it through Codec.fromValue on each get,
     * so a byte read from the buffer is written back as it was unless the setter replaces it.
     */
    private var _codec: Byte = Codec.UNDEFINED.value // 1 byte
    var codec: Codec
        get() = Codec.fromValue(this._codec)
        set(value) {
            this._codec = value.value
        }

    var audioData: ByteArray? = null // 2 byte length + size elements (if present)
    var rmsValue: Short = 0 // 2 bytes
    private fun readObjV1(bufferToRead: ByteBuffer): Boolean {
        this.originator = bufferToRead.int
        this._codec = bufferToRead.get()

        // Masking with 0xFFFF reads the length as unsigned, so a stored short of -1 gives 65535
        // rather than a negative size.
        when (val size = bufferToRead.short.toInt() and 0xFFFF) {
            // an empty fragment leaves the previous audio data in place
            0 -> {}
            else -> {
                // Checks the declared size against the bytes left before allocating, so a corrupt
                // length fails with BufferUnderflowException instead of creating an oversized
                // array.
                if (size > bufferToRead.remaining()) {
                    throw BufferUnderflowException()
                }
                val data = ByteArray(size)
                this.audioData = data
                bufferToRead[data]
            }
        }
        this.rmsValue = bufferToRead.short
        return true
    }

    override fun length(): Int {
        // 10 covers version 1, originator 4, codec 1, length 2 and RMS 2; with 160 bytes of audio
        // the result is 170, and with no audio it is 10, matching the zero length that writeBuffer
        // emits.
        return 10 + (this.audioData?.size ?: 0)
    }

    override fun msgDump() {
        VeldaLiaLog.v("    - AttrMuxedAudioFragmentFrame : ")
        VeldaLiaLog.v("    - Current Object Version: $OBJECT_CURRENT_VERSION")
        VeldaLiaLog.v("    - originator : ${originator}")
        val value = _codec
        VeldaLiaLog.v("    - codec : $codec (${value})")
        DumpValueFormatter.format("    - audioData : ", this.audioData?.size ?: 0)
        DumpValueFormatter.format("    - rmsValue : ", rmsValue)
    }


    override fun readBuffer(bufferToRead: ByteBuffer) {
        val objectVersion: Byte = bufferToRead.get()
        when (objectVersion) {
            OBJECT_VERSION_1 -> this.readObjV1(bufferToRead)
            else -> {
                VeldaLiaLog.e("AttrMuxedAudioFragmentFrame.readBuffer - object version unknown : ${objectVersion}")

            }
        }
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.put(OBJECT_CURRENT_VERSION)
        bufferToWrite.putInt(this.originator)
        bufferToWrite.put(this._codec)

        bufferToWrite.putShort (this.audioData?.size?.toShort() ?: 0.toShort())
        val data = this.audioData
        if (null != data) {
            bufferToWrite.put(data)
        }
        bufferToWrite.putShort(this.rmsValue)
    }

    constructor(): super() {
    }

    constructor(attrAudioFrame: AttrAudioFrame, originatorId: Int) : this() {
        this.originator = originatorId
        this.codec = attrAudioFrame.codec
        this.audioData = attrAudioFrame.audioFrame
        this.rmsValue = attrAudioFrame.rmsValue
        this.originator = originatorId
    }

}
