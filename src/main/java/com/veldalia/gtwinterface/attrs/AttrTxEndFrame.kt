package com.veldalia.gtwinterface.attrs

import com.veldalia.utils.VeldaLiaLog
import java.nio.ByteBuffer

/**
 * Payload is a single 8-byte session duration, in the buffer's byte order.
 */
class AttrTxEndFrame : Attr()  {
    private var txSessionDurationTime: Long = 0L // 8 bytes

    override fun length(): Int {
        return Long.SIZE_BYTES
    }

    /**
     * This method display a message for debug
     *
     */
    override fun msgDump() {
        VeldaLiaLog.v("    - AttrTxEndFrame")
        VeldaLiaLog.v("      - tx session duration time : $txSessionDurationTime")
    }

    /**
     * This method read the attribute object from a buffer
     *
     * @param bufferToRead the buffer used for the reading
     */
    override fun readBuffer(bufferToRead: ByteBuffer) {
        // Consumes exactly Long.SIZE_BYTES, the same count length() reports.
        this.txSessionDurationTime = bufferToRead.long
    }

    /**
     * This method write the attribute object to a buffer
     *
     * @param bufferToWrite the buffer used to write
     */
    override fun writeBuffer(bufferToWrite: ByteBuffer) {
        bufferToWrite.putLong(this.txSessionDurationTime)
    }

}
