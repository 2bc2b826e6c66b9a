/*
 * Encodes one audio frame as a version byte, a codec byte, a short frame length, the frame bytes,
 * a short RMS level and an int originator id. readBuffer decodes only version 1, and for any other
 * version it consumes just the version byte, logs it and leaves the fields unchanged. On read the
 * RMS and originator fields are optional and are taken only while the buffer has bytes left, while
 * writeBuffer always emits them.
 */
package com.veldalia.gtwinterface.attrs

import valuedump.DumpValueFormatter
import com.veldalia.gtwinterface.enums.Codec
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class AttrAudioFrame : Attr() {
        companion object {
            private const val OBJECT_CURRENT_VERSION: Byte = 1
            private const val OBJECT_VERSION_1: Byte = 1
        }

        private var _codec: Byte = Codec.UNDEFINED.value
        /**
         * Only the raw byte is stored and serialized, and each get converts it through
         * Codec.fromValue.
         */
        var codec: Codec
            get() = Codec.fromValue(_codec)
            set(value) { _codec = value.value }

        private fun readObjV1(bufferToRead: ByteBuffer) {
            val codecValue = bufferToRead.get()
            _codec = codecValue

            val frameLength = bufferToRead.short
            // A zero length reads no bytes and leaves any earlier audioFrame in place instead of
            // clearing it.
            if(frameLength != 0.toShort()) {
                val frame = ByteArray(frameLength.toInt())
                bufferToRead.get(frame)
                audioFrame = frame
            }

            if (bufferToRead.hasRemaining()) {
                val rms = bufferToRead.short
                rmsValue = rms
            }

            if (bufferToRead.hasRemaining()) {
                val originator = bufferToRead.int
                originatorId = originator
            }
        }

        /**
         * ctxId is not part of length, readBuffer or writeBuffer, so it does not travel in the
         * encoding.
         */
        var ctxId: Long = 0
        var audioFrame : ByteArray? = null
        var rmsValue: Short = 0
        var originatorId: Int = 0

        /**
         * Fixed part is ten bytes plus the frame; a 160-byte frame gives 1 + 1 + 2 + 160 + 2 + 4 =
         * 170, and a null frame gives 10.
         */
        override fun length(): Int {
                var res = 0

                res++ // Object version

                res++ // Codec

                // Len
                res += 2

                // Audio Frame
                res += audioFrame?.size ?: 0

                // Audio rms value
                res += 2

                // Originator Id
                res += 4

                return res
        }

        override fun msgDump() {
                VeldaLiaLog.v("    - Audio Frame  : ")
                VeldaLiaLog.v("       - Codec           : $codec (${_codec})")
                DumpValueFormatter.dumpValue("       - Audio Frame Len : ", audioFrame?.size ?: 0)
                DumpValueFormatter.dumpValue("       - RMS             : ", rmsValue)
                DumpValueFormatter.dumpValue("       - Originator id   : ", originatorId)
        }

        override fun readBuffer(bufferToRead: ByteBuffer) {
                val objVersion = bufferToRead.get()
                if(objVersion == OBJECT_VERSION_1) {
                        readObjV1(bufferToRead)
                } else {
                        VeldaLiaLog.e("AttrAudioFrame.readBuffer - object version unknown : $objVersion")
                }
        }

        /**
         * Always writes the current version byte, so this output decodes only while that constant
         * equals the version readBuffer accepts.
         */
        override fun writeBuffer(bufferToWrite: ByteBuffer) {
                // Object version
                bufferToWrite.put(OBJECT_CURRENT_VERSION)

                // Codec
                bufferToWrite.put(_codec)

                // Len
                audioFrame?.let {
                        // The length prefix comes before the bytes; a null frame writes a length
                        // of 0 and no frame bytes.
                        bufferToWrite.putShort(it.size.toShort())
                        (bufferToWrite.put(it) ?: bufferToWrite.putShort(0)) }
                ?: bufferToWrite.putShort(0)

                // RMS Value
                bufferToWrite.putShort(rmsValue)

                // Originator Id
                bufferToWrite.putInt(originatorId)
        }
}
