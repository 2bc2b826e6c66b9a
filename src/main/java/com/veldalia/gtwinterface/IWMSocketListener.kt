package com.veldalia.gtwinterface

import java.io.IOException

interface IWMSocketListener {
    @Throws(IOException::class)
    fun onSocketConnected()

    /**
     * Only the first nbBytesRead bytes of data are valid; the array may be longer.
     */
    @Throws(GatewayClientException::class)
    fun onDataReceived(data: ByteArray, nbBytesRead: Int)

    /**
     * Notification callback issued when the socket has been closed
     */
    fun onSocketClosed()

    /**
     * Notification callback issued when no response was received before the timeout
     */
    fun onSocketTimeout()

    /**
     * Notification callback issued when a communication error occurs
     */
    fun onSocketError()
}
