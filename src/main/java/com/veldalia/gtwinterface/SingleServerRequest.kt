package com.veldalia.gtwinterface

import alerts.AlertNotifier
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.utils.VeldaLiaLog
import java.io.IOException
import java.nio.ByteBuffer

class SingleServerRequest internal constructor(
    val listener: ISingleServerRequestListener,
    val gatewayClientMessage: GatewayClientMessage
) : IWMSocketListener {

    /**
     * Codes 20 to 23; an unknown byte decodes to UNKNOWN_ERROR, never null.
     */
    enum class Result(val value: Byte) {
        SUCCESS(20.toByte()),
        TIMEOUT(21.toByte()),
        CONNECTION_LOST(22.toByte()),
        UNKNOWN_ERROR(23.toByte());

        companion object {

            @JvmStatic
            fun fromValue(value: Byte): Result =
                Result.values().firstOrNull { it.value == value } ?: UNKNOWN_ERROR
        }
    }

    private val socket = WMSocket(this)

    /**
     * True only between sending and the first whole message, so only a close in that window
     * reports CONNECTION_LOST.
     */
    private var isSendingRequest = false

    /**
     * Keeps the bytes of a message that comes over several reads until it is whole.
     */
    private val buffer = ByteBuffer.allocate(BUFFER_INIT_ALLOCATION)

    fun start() {
        socket.connect(VeldaLiaSettingsProxy.serverAddress(), VeldaLiaSettingsProxy.serverPort())
    }

    @Throws(IOException::class)
    override fun onSocketConnected() {
        VeldaLiaLog.i("IWMSocket onSocketConnected")
        isSendingRequest = true

        val env = GatewayClientEnvelope()
        env.message = gatewayClientMessage

        // Sized exactly to the envelope; after flip, position is 0 and remaining is the written
        // length, matching the array offsets used below.
        val buffer = ByteBuffer.allocate(env.length())
        env.writeBuffer(buffer)

        buffer.flip()
        socket.write(buffer.array(), 0, buffer.remaining())
    }

    @Throws(GatewayClientException::class)
    override fun onDataReceived(data: ByteArray, nbBytesRead: Int) {
        VeldaLiaLog.i("IWMSocket onDataReceived data $data")

        // The received chunk and the bytes kept from earlier reads must fit in 64000 bytes, or put
        // throws BufferOverflowException.
        buffer.put(data, 0, nbBytesRead)

        buffer.flip()

        VeldaLiaLog.d("OnDataReceived - Data to read : " + buffer.remaining() + " bytes")

        val env = GatewayClientEnvelope()
        // Ends only if readBuffer advances the position; every decoded message is reported as
        // SUCCESS. An incomplete message leaves the position at its start and waits for the next
        // read.
        try {
            while (buffer.remaining() > 0) {
                env.readBuffer(buffer)

                val msg = env.message
                if (msg != null) {

                    AlertNotifier.concat("onDataReceived message : ", msg::class.simpleName)
                    listener.onResponse(Result.SUCCESS, msg)
                }
            }
        } catch (e: GatewayClientException) {
            if (e.error != GatewayClientException.GatewayClientExceptionError.NOT_ENOUGH_DATA_IN_BUFFER) {
                throw e
            }
        }

        buffer.compact()

        // One exchange per connection, closed once a message is decoded; because
        // isSendingRequest is then false, this close reports no CONNECTION_LOST.
        if (env.message != null) {
            isSendingRequest = false
            socket.close()
        }

    }


    override fun onSocketClosed() {
        VeldaLiaLog.d("IWMSocket onSocketClosed")
        if (isSendingRequest) {
            listener.onResponse(Result.CONNECTION_LOST, gatewayClientMessage)
        }
        isSendingRequest = false
    }

    override fun onSocketTimeout() {
        VeldaLiaLog.d("IWMSocket onSocketTimeout")
        isSendingRequest = false
        // Timeout and error always notify the listener, even if a response was already delivered.
        listener.onResponse(Result.TIMEOUT, gatewayClientMessage)
    }

    override fun onSocketError() {
        VeldaLiaLog.d("IWMSocket onSocketError")
        isSendingRequest = false
        listener.onResponse(Result.UNKNOWN_ERROR, gatewayClientMessage)
    }

    companion object {

        private const val BUFFER_INIT_ALLOCATION = 64000
    }

}
