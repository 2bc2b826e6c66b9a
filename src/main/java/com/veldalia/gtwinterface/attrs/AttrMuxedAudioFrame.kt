/*
 * Wraps a list of audio fragments behind a one-byte object version. readBuffer stores the version
 * it reads, and length() and writeBuffer then branch on that stored value, so the list is read,
 * sized and written only when the version is 1.
 */
package com.veldalia.gtwinterface.attrs

import valuedump.DumpValueFormatter
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class AttrMuxedAudioFrame : Attr() {

    private val attrMuxedAudioFrameObjV1: Byte = 1
    /**
     * Starts at version 1 and is replaced by readBuffer; after an unknown version is read, the
     * object sizes and writes as that single version byte alone.
     */
    private var attrMuxedAudioFrameCurrentObjVersion: Byte = this.attrMuxedAudioFrameObjV1
    var attrMuxedAudioFragmentFrameList: AttrList<AttrMuxedAudioFragmentFrame> =
        AttrList(AttrMuxedAudioFragmentFrame::class.java)


    override fun length(): Int {
        // The leading 1 is the version byte; the rest is the list's own length.
        return 1 + when(this.attrMuxedAudioFrameCurrentObjVersion) {
            this.attrMuxedAudioFrameObjV1 -> {
                this.attrMuxedAudioFragmentFrameList.length()
            }
            else -> 0
        }
    }

    override fun msgDump() {
        VeldaLiaLog.v("    - AttrMuxedAudioFrame : ")
        DumpValueFormatter.format("    - attrMuxedAudioFrameCurrentObjVersion: ", this.attrMuxedAudioFrameCurrentObjVersion)
        this.attrMuxedAudioFragmentFrameList.msgDump()
        VeldaLiaLog.v("    - attrMuxedAudioFragmentFrameList: ${Unit}")
    }

    override fun readBuffer(bufferToRead: ByteBuffer) {
        this.attrMuxedAudioFrameCurrentObjVersion= bufferToRead.get()
        when (this.attrMuxedAudioFrameCurrentObjVersion) {
            this.attrMuxedAudioFrameObjV1 -> {
                this.attrMuxedAudioFragmentFrameList.readBuffer(bufferToRead)
            }
        }
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.put(this.attrMuxedAudioFrameCurrentObjVersion)
        when (this.attrMuxedAudioFrameCurrentObjVersion) {
            this.attrMuxedAudioFrameObjV1 -> {
                this.attrMuxedAudioFragmentFrameList.writeBuffer(bufferToWrite)
            }
        }
    }
}
