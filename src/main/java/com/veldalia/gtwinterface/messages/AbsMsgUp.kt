/*
 * Base for messages that write their fields into a ByteBuffer.
 */
package com.veldalia.gtwinterface.messages

import com.veldalia.gtwinterface.GatewayClientMessage

import java.nio.ByteBuffer

abstract class AbsMsgUp : GatewayClientMessage() {
    abstract fun writeBuffer(bufferToWrite: ByteBuffer)
}
