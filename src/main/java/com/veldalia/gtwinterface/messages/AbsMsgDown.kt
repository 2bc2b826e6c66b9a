/*
 * Base for messages whose fields are filled by reading them from a ByteBuffer.
 */
package com.veldalia.gtwinterface.messages

import com.veldalia.gtwinterface.GatewayClientMessage

import java.nio.ByteBuffer

abstract class AbsMsgDown : GatewayClientMessage() {
    abstract fun readBuffer(bufferToRead: ByteBuffer)
}
