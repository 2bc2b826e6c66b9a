/*
 * Encodes a player event reported for a user as a fixed 9-byte record: a 4-byte user id, a 1-byte
 * event type and a 4-byte frame id, read and written in that order.
 */
package com.veldalia.gtwinterface.attrs

import valuedump.DumpValueFormatter
import com.veldalia.gtwinterface.enums.PlayerEventType
import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

class AttrReceiverPlayerEvent: Attr() {

    var userId: Int = 0
    var playerEventType: PlayerEventType = PlayerEventType.UNKNOWN
    var frameId: Int = 0
    override fun length(): Int {
        // Fixed size: userId 4 + event type 1 + frameId 4; no field varies in length.
        return 9
    }

    override fun msgDump() {
        DumpValueFormatter.format("      - user id            : ", this.userId)
        VeldaLiaLog.v("      - player event type  : ${this.playerEventType}")
        DumpValueFormatter.format("      - frame id           : ", this.frameId)

    }

    override fun readBuffer(bufferToRead: ByteBuffer) {
        this.userId =           bufferToRead.int
        // The event type travels as its single value byte.
        this.playerEventType =  PlayerEventType.fromValue(bufferToRead.get())
        this.frameId =          bufferToRead.int
    }

    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.putInt(this.userId)
        bufferToWrite.put(this.playerEventType.value)
        bufferToWrite.putInt(this.frameId)
    }

}
