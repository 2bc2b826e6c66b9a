/*
 * Runs a TLS client connection on a background thread and reports each event to an
 * IWMSocketListener. connect starts a WMSocketThread, which creates the SSLSocket from the default
 * factory, turns on HTTPS host-name checking, connects, and then loops reading blocks of up to 8
 * KiB into onDataReceived. The socket reference and the running flag are shared between that
 * thread and callers of write and close, and write is skipped while the socket is still null.
 * Every way out of the reader thread, whether end of stream, timeout or error, ends with close on
 * that thread.
 */
package com.veldalia.gtwinterface

import android.util.Log
import com.veldalia.utils.VeldaLiaLog
import java.io.IOException
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

class WMSocket(val listener: IWMSocketListener) {
    companion object {
        private const val SSL_SOCKET_THREAD_NAME = "sslSocketThread Thread"
        /**
         * Read timeout in milliseconds, set as soTimeout, so a read that blocks this long throws
         * SocketTimeoutException and the listener gets onSocketTimeout.
         */
        private const val SSL_SOCKET_TIMEOUT = 5000
        private const val DATA_READ_SIZE = 8 * 1024
    }

    private var sslSocket: SSLSocket? = null
    private var sslSocketThread: Thread? = null
    private var isSocketThreadRunning: Boolean = false

    /**
     * Clears the flag first so the loop stops, then closing the socket makes a read blocked on the
     * reader thread throw, which the reader reports as onSocketError; the reader also calls this
     * from its finally block.
     */
    fun close() {
        VeldaLiaLog.i("close sslSocket")
        isSocketThreadRunning = false
        sslSocket?.close()
        sslSocketThread?.interrupt()
    }

    fun connect(host: String, port: Int) {
        VeldaLiaLog.i("connect address: ${host}, port: ${port}")
        sslSocketThread = WMSocketThread(SSL_SOCKET_THREAD_NAME, host, port).also { it.start() }
    }

    @Throws(IOException::class)
    fun write(data: ByteArray, offset: Int, length: Int)
    {
        VeldaLiaLog.i("write on sslSocket")
        // Runs on the caller's thread, and any IOException from the stream reaches the caller.
        sslSocket?.outputStream?.write(data, offset, length)
    }

    inner class WMSocketThread constructor(name: String, private val host: String, private val port: Int) : Thread(name) {
        override fun run() {
            try {
                // Created unconnected so the timeout and TLS parameters are set before connect.
                sslSocket = SSLSocketFactory.getDefault().createSocket() as SSLSocket

                sslSocket?.run {
                    soTimeout = SSL_SOCKET_TIMEOUT
                    // sslParameters hands back a copy, so the changed copy must be assigned back;
                    // the HTTPS algorithm makes the handshake check the host name against the
                    // certificate.
                    sslParameters = sslParameters.apply { endpointIdentificationAlgorithm = "HTTPS" }
                    // Inside run, a bare `port` is the unconnected socket's own port (0): take the thread's.
                    connect(InetSocketAddress(host, this@WMSocketThread.port))
                    // An SSLSocket does its handshake on first read or write, so handshake
                    // failures show up in the read loop, after this callback.
                    listener.onSocketConnected()

                    isSocketThreadRunning = true

                    while (isSocketThreadRunning) {
                        VeldaLiaLog.i("read inputStream")
                        // A new array on each pass keeps the one given to onDataReceived from
                        // being overwritten by the next read.
                        val readBuffer = ByteArray(DATA_READ_SIZE)
                        var nbBytesRead: Int = -1
                        var exp: Exception? = null
                        try {
                            nbBytesRead = inputStream.read(readBuffer)
                            VeldaLiaLog.d("connect nbBytesRead: $nbBytesRead")

                            if (nbBytesRead > 0) {
                                listener.onDataReceived(readBuffer, nbBytesRead)
                            } else if (nbBytesRead < 0) {
                                // The peer closed the connection: end the loop and report it.
                                isSocketThreadRunning = false
                                listener.onSocketClosed()
                            }
                        } catch (ex: Exception) {
                            // The exception is kept and rethrown below so the outer catches can
                            // tell a timeout from other failures.
                            isSocketThreadRunning = false
                            VeldaLiaLog.e(Log.getStackTraceString(ex))
                            exp = ex
                        }

                        if (exp != null) {
                            throw exp
                        }

                        VeldaLiaLog.d("End reading ${DATA_READ_SIZE/1024}k bytes block")
                    }
                }
            } catch (e: SocketTimeoutException) {
                VeldaLiaLog.e("socketThreadLoop exception ${e}")
                VeldaLiaLog.e("socketThreadLoop stacktrace ${e.stackTrace}")
                listener.onSocketTimeout()
            } catch (e: Exception) {
                VeldaLiaLog.e("socketThreadLoop exception ${e}")
                VeldaLiaLog.e("socketThreadLoop stacktrace ${e.stackTrace}")
                listener.onSocketError()
            } finally {
                // Runs on every exit path, so the socket is closed even after an error or timeout.
                close()
            }
        }
    }
}
