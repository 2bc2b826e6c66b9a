/*
 * Keeps one process-wide TLS client connection to a gateway and turns its byte stream into
 * messages for registered handlers. connect starts a socket thread whose loop opens the socket,
 * appends each read to a growing receive buffer and lets onDataReceived cut it into envelopes;
 * keep-alive indications are answered directly, while other messages reach handlers through the
 * inherited notify. Every status change passes through setStatus, and the loop reads that shared
 * status to decide whether to reconnect after five seconds or stop. Disconnect and pause close the
 * socket from an AsyncTask, which ends the blocked read. Sends also run on AsyncTasks, and some
 * messages may be queued.
 */
package com.veldalia.gtwinterface;

import android.os.AsyncTask;

import com.veldalia.base.ManagerBase;
import com.veldalia.gtwinterface.messages.connection.MsgKeepAliveConf;
import com.veldalia.gtwinterface.messages.connection.MsgKeepAliveInd;
import com.veldalia.gtwinterface.messages.miscellaneous.MsgClientLogReq;
import com.veldalia.utils.VeldaLiaAppContext;
import com.veldalia.utils.VeldaLiaLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class GatewayClientManager extends ManagerBase {
    public enum GatewayClientStatus {
        initializing,
        disconnected,
        connected,
        connectionFailed,
        connectionLost,
        noInternet,
        connecting,
        disconnecting,
        internalError,
        connectionPaused,
        exitingConnectionPaused
    }

    /**
     * Idle time in ms (five minutes) after the last non-keep-alive message sent or received before
     * the connection is paused.
     */
    private static final int PAUSE_TIMEOUT = 5 * 60 * 1000;

    /**
     * If no data arrives for more than 40 s after the first data on a socket, the connection is
     * declared lost; this is checked only when a read times out.
     */
    private static final long GTW_CNX_LOST_TIMEOUT = 40 * 1000;
    public final static int BUFFER_INIT_ALLOCATION = 64000;

    /**
     * Read by the socket thread, the AsyncTask callbacks and callers; it is only assigned inside
     * setStatus, so handlers hear of every change.
     */
    private GatewayClientStatus status = GatewayClientStatus.initializing;

    public GatewayClientStatus getStatus() {
        return status;
    }

    private String serverIpAddress;
    private int serverIpPort;
    private SocketThread socketThread = null;

    private SSLSocket socket = null;
    /**
     * Accumulates unparsed bytes across reads. It stays in write mode between reads, is flipped
     * only inside onDataReceived, and is replaced by a larger buffer when a read would overflow
     * it.
     */
    private ByteBuffer receiveBuffer = ByteBuffer
            .allocate(BUFFER_INIT_ALLOCATION);
    /**
     * Parser state for incoming envelopes; it is cleared together with the buffer in closeSocket
     * and after a parse error.
     */
    private GatewayClientEnvelope receiveEnvelope = new GatewayClientEnvelope();

    /**
     * Time of the last parse pass over received data; 0 means nothing has arrived since the socket
     * opened, which keeps the lost-connection check off.
     */
    private long lastMsgReceivedInMs = 0;
    /**
     * Handlers currently blocking the pause; a handler added twice stays listed until it is
     * removed twice, since remove drops one occurrence.
     */
    private List<GatewayClientHandler> askingDisablePauseGatewayClientHandlers = new ArrayList<>();

    public long getLastMessageReceivedDateTime() {
        return lastMsgReceivedInMs;
    }

    /**
     * Singleton
     */

    private static GatewayClientManager instance;

    /**
     * Creates the instance on the first call and runs init, so the status starts as disconnected,
     * and the change from initializing is notified.
     */
    public static GatewayClientManager get() {
        if (instance == null) {
            VeldaLiaLog.w("Instantiate GatewayClientManager");

            instance = new GatewayClientManager();

            instance.init();
        }
        return instance;
    }

    public static boolean isInstantiated() {
        return (instance != null);
    }

    private void init() {
        setStatus(GatewayClientStatus.disconnected);
    }


    /**
     * Private methods
     */

    // SocketThread class: the thread managing the socket
    public class SocketThread extends Thread {
        /**
         * The thread runs socketThreadLoop, which clears socketThread when it returns so that
         * connect can start a new one.
         */
        public SocketThread() {
            super("Socket thread");
        }

        @Override
        public void run() {
            socketThreadLoop();
        }
    }

    /**
     * Socket management
     */

    private synchronized void closeSocket() {
        // Clearing the buffer and the envelope drops any partial message, so a reconnect starts
        // parsing a fresh stream.
        try {
            VeldaLiaLog.d("CloseSocket - close the socket");

            // close the socket
            if (socket != null) {
                // Closing the socket also makes a read blocked on the socket thread throw, which
                // is how disconnect and pause stop the loop.
                socket.close();
                socket = null;
            }

            receiveBuffer.clear();
            receiveEnvelope.clear();

        } catch (IOException e) {
            VeldaLiaLog.e("CloseSocket - Unable to close the socket. Exception : ",
                    e);
        }
    }

    private void openSocket() throws IOException {
        VeldaLiaLog.v("OpenSocket - socket initialization");

        //	Socket opening
        setStatus(GatewayClientStatus.connecting);
        // Reset so the 40 s lost-connection timer starts only once data arrives on this new
        // socket.
        lastMsgReceivedInMs = 0;
        socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
        // Reads return after at most 5 s with SocketTimeoutException, which is the loop's tick for
        // the pause and lost-connection checks.
        socket.setSoTimeout(5000);
        socket.setUseClientMode(true);
        socket.setTcpNoDelay(true);
        socket.setTrafficClass(0x18);

        VeldaLiaLog.d("OpenSocket - socket connection");

        //We never want to connect to an IPV6 address
        System.setProperty("java.net.preferIPv6Addresses", "false");

        SSLParameters sslParameters = socket.getSSLParameters();
        // With HTTPS endpoint identification the handshake also checks that the server certificate
        // matches serverIpAddress.
        sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
        socket.setSSLParameters(sslParameters);
        // An exception here or during the handshake reaches the loop's catch while status is still
        // connecting, which yields connectionFailed.
        socket.connect(new InetSocketAddress(serverIpAddress, serverIpPort));
        // getSession runs the handshake if it has not run yet; on failure getPeerPrincipal throws,
        // so connected is set only after the peer is verified.
        VeldaLiaLog.d("OpenSocket - SSL connection with peer "
                + socket.getSession().getPeerPrincipal());

        setStatus(GatewayClientStatus.connected);
    }


    /**
     * Used to choose noInternet rather than connectionLost when a connection drops.
     */
    private boolean noInternetAvailable() {
        // Check Internet connectivity
        return (!VeldaLiaAppContext.hasNetworkConnectivity());
    }

    /**
     * Runs on the socket thread until status becomes disconnecting, disconnected or
     * connectionPaused. Each pass opens a socket, reads until a break or an exception, closes the
     * socket, then sleeps 5 s and reconnects.
     */
    private void socketThreadLoop() {

        while (true) {

            try {
                openSocket();

                int length;
                // An 8 KiB scratch array for each read; its bytes are copied into receiveBuffer,
                // so the same array serves every read.
                byte[] bufferToRead = new byte[8 * 1024];
                while (true) {

                    try {
                        length = socket.getInputStream().read(bufferToRead);
                        // A result of -1 means the peer closed the stream; 0 simply retries the
                        // read.
                        if (length <= 0) {
                            // Socket stream end reached
                            if (length == -1) {
                                VeldaLiaLog.w("SocketThreadLoop - End of stream reached but unexpected, considering connection lost");

                                // will trigger the notification of error State
                                setStatus(GatewayClientStatus.connectionLost);
                                break;
                            }
                            continue;
                        }

                        VeldaLiaLog.d("SocketThreadLoop - Data received from the socket : " + length + " Bytes");

                        // Growth keeps the existing bytes and adds exactly enough room for this
                        // read. With capacity 64000, position 60000 and 8192 new bytes, the new
                        // buffer has capacity 72192 and position 60000 before the put, and 68192
                        // after it.
                        if (receiveBuffer.position() + length > receiveBuffer
                                .array().length) {
                            VeldaLiaLog.d("Buffer size is not enough, current size : "
                                    + receiveBuffer.array().length);

                            // create a copy of the received buffer
                            ByteBuffer newBuffer = ByteBuffer
                                    .allocate(receiveBuffer.array().length);
                            // flip and put copy the bytes up to the old position into newBuffer;
                            // the second flip makes that copy readable for the put into the larger
                            // buffer.
                            receiveBuffer.flip();
                            newBuffer.put(receiveBuffer);
                            newBuffer.flip();

                            // create a new buffer, containing the previous and
                            // new received data
                            receiveBuffer = ByteBuffer
                                    .allocate(newBuffer.array().length + length);
                            receiveBuffer.put(newBuffer);
                            VeldaLiaLog.d("New Buffer size : "
                                    + receiveBuffer.array().length);
                        }

                        receiveBuffer.put(bufferToRead, 0, length);

                        // Parsing runs on the socket thread right after each read, so handlers are
                        // notified from this thread.
                        onDataReceived();
                    }

                    // No data on socket and timeout
                    // But client may have not sent a message for a long time, check the timeout of no msg sent
                    catch (SocketTimeoutException e) {
                        // A value of 0 means the pause timer is off. The pause is checked only
                        // here, so it can fire up to about 5 s after it is due.
                        if (mNextPauseTimeout != 0
                                && System.currentTimeMillis() > mNextPauseTimeout) {
                            VeldaLiaLog
                                    .w("SocketThreadLoop - No relevant message sent or received for more than "
                                            + PAUSE_TIMEOUT + " ms. Go to pause state.");

                            // The loop keeps reading: PauseConnection only queues an AsyncTask,
                            // whose socket close later ends this read loop.
                            onPauseTimeout();
                            continue;
                        }


                        // check the timeout of no message received
                        if (lastMsgReceivedInMs != 0
                                && (System.currentTimeMillis() - lastMsgReceivedInMs) > GTW_CNX_LOST_TIMEOUT) {
                            // Reached only when lastMsgReceivedInMs is set and more than 40 s old;
                            // for example, with last data at t=100000 ms this fires on the first
                            // timeout past t=140000.
                            if (noInternetAvailable()) {
                                VeldaLiaLog
                                        .w("SocketThreadLoop - Socket is connected, but no Internet is available, closing the connection");

                                setStatus(GatewayClientStatus.noInternet);

                                break;
                            } else {
                                VeldaLiaLog.w("SocketThreadLoop - No message received for more than "
                                        + GTW_CNX_LOST_TIMEOUT
                                        + " ms. Connection declared lost");
                                setStatus(GatewayClientStatus.connectionLost);

                                break;
                            }
                        }
                    }
                }
            }

            // Socket exception
            catch (Exception e) {
                // Closes started by disconnect or pause also land here. Statuses other than the
                // cases below are left untouched, so the checks after closeSocket stop the loop.
                VeldaLiaLog.e("SocketThreadLoop - Received socket exception : [" + e.getClass().getSimpleName() + "] " + e.getMessage(), e);

                // A failure while still connecting, including the handshake, becomes
                // connectionFailed; a drop after connecting becomes noInternet or connectionLost
                // depending on network state.
                switch (status) {
                    case initializing:
                    case connecting:
                        setStatus(GatewayClientStatus.connectionFailed);
                        break;

                    case connected:
                        if (noInternetAvailable()) {
                            setStatus(GatewayClientStatus.noInternet);
                        } else {
                            setStatus(GatewayClientStatus.connectionLost);
                        }
                        break;

                    default:
                        break;
                }
            }

            // after any socket exception
            closeSocket();

            // Status is checked before and after the 5 s wait, so a disconnect or pause requested
            // during the wait stops the loop instead of reconnecting.
            if (status == GatewayClientStatus.disconnecting || status == GatewayClientStatus.disconnected
                    || status == GatewayClientStatus.connectionPaused) {
                break;
            } else {
                // wait 5 seconds before a reconnection attempt
                try {
                    // An interrupt only cuts the wait short; the status check below still decides
                    // whether to retry.
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e) {
                    VeldaLiaLog.e("SocketThreadLoop - Interruption exception");
                }
                if (status == GatewayClientStatus.disconnecting || status == GatewayClientStatus.disconnected
                        || status == GatewayClientStatus.connectionPaused) {
                    break;
                }
            }
        }

        VeldaLiaLog.w("SocketThreadLoop - Socket thread ended");
        // Cleared last so that connect, which refuses while socketThread is set, can start a new
        // thread.
        socketThread = null;
    }

    /**
     * Setting the current status again does nothing and sends no notification. While
     * disconnecting, disconnected or paused, connectionLost and noInternet are dropped, so socket
     * errors caused by the deliberate close do not look like failures. Any other change is stored
     * and handlers receive STATUS_CHANGED.
     */
    private void setStatus(GatewayClientStatus newStatus) {
        VeldaLiaLog.d("Trying to set the status - " + newStatus.toString());

        if (newStatus == status) {
            return;
        }
        // Check status setting to discover incorrect status changes
        // during a disconnection
        if (status == GatewayClientStatus.disconnecting
                || status == GatewayClientStatus.disconnected
                || status == GatewayClientStatus.connectionPaused) {

            if (newStatus == GatewayClientStatus.connectionLost
                    || newStatus == GatewayClientStatus.noInternet) {
                VeldaLiaLog.d("Status wanted (" + newStatus.toString()
                        + ") ignored because current status is "
                        + status.toString());

                return;
            }
        }

        VeldaLiaLog.d("Set the status - " + newStatus.toString());

        status = newStatus;
        notify(GatewayClientHandler.GatewayClientEvent.STATUS_CHANGED, status, 0,
                0);
    }

    /**
     * Setting disconnecting before the socket closes makes the loop exit without reconnecting;
     * connectionPaused is set on completion, where wakeUpFromPause or a send can pick it up.
     */
    public class PauseAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            VeldaLiaLog.i("PauseConnection - Disconnecting ...");
            setStatus(GatewayClientStatus.disconnecting);
        }

        @Override
        public Void doInBackground(Void... params) {
            // Closing the socket ends the blocked read on the socket thread, which then exits
            // because status is already disconnecting.
            closeSocket();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            VeldaLiaLog.i("PauseConnection - Disconnection complete");
            setStatus(GatewayClientStatus.connectionPaused);
        }
    }

    /**
     * Returns true once the pause task is queued, not once the socket is closed; it is refused
     * unless the status is connected and the socket thread is alive.
     */
    public boolean PauseConnection() {
        if (status != GatewayClientStatus.connected) {
            VeldaLiaLog
                    .i("PauseConnection - Pause can be requested only when connected (current status = "
                            + status.toString() + "). Pause connection cancelled");
            return false;

        } else if (socketThread == null) {
            VeldaLiaLog.e("PauseConnection - The socket thread is null. Pause failure");
            return false;

        } else if (!socketThread.isAlive()) {
            VeldaLiaLog.e("PauseConnection - The socket thread is not alive. Pause failure");
            return false;

        } else {
            new PauseAsyncTask().execute();
            return true;
        }
    }

    /**
     * Accepts disconnected, connectionPaused and exitingConnectionPaused. The address and port are
     * stored for the loop's reconnects and for wakeUpFromPause. It returns true when the thread
     * starts, before the socket is open; the outcome arrives later as status changes.
     */
    public boolean connect(String serverIpAddress, int serverIpPort) {
        if (status != GatewayClientStatus.disconnected && status != GatewayClientStatus.connectionPaused
                && status != GatewayClientStatus.exitingConnectionPaused) {

            VeldaLiaLog.d("Connect - unable to connect : Gateway client status = "
                    + status.toString());

            return false;

        } else if (socketThread != null) {
            VeldaLiaLog.w("Connect - The socket thread is not null. It should");
            return false;

        } else {
            try {
                this.serverIpAddress = serverIpAddress;
                this.serverIpPort = serverIpPort;

                VeldaLiaLog.i("Connect - Connecting (server : " + serverIpAddress
                        + " - " + serverIpPort + ") ...");
                setStatus(GatewayClientStatus.connecting);

                socketThread = new SocketThread();
                socketThread.start();
                return true;

            } catch (IllegalThreadStateException e) {
                VeldaLiaLog
                        .e("Connect - unable to start the socket thread. Connection failed");
                return false;
            }
        }

    }

    public class DisconnectAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            VeldaLiaLog.i("Disconnect - Disconnecting ...");
            setStatus(GatewayClientStatus.disconnecting);
        }

        @Override
        public Void doInBackground(Void... params) {
            closeSocket();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            VeldaLiaLog.i("Disconnect - Disconnection complete");
            setStatus(GatewayClientStatus.disconnected);
        }

    }

    /**
     * Allowed in any status except disconnected and disconnecting, but only with a live socket
     * thread. During the 5 s retry wait the thread is still alive, so the task's disconnecting
     * status stops it.
     */
    public boolean disconnect() {
        VeldaLiaLog.d("disconnect");

        if (status != GatewayClientStatus.disconnected && status != GatewayClientStatus.disconnecting) {
            Thread thread = socketThread;

            if (thread == null) {
                VeldaLiaLog.e("Disconnect - The socket thread is null. Disconnection failure");
                return false;

            } else if (!thread.isAlive()) {
                VeldaLiaLog.e("Disconnect - The socket thread is not alive. Disconnection failure");
                return false;

            } else {
                new DisconnectAsyncTask().execute();
                return true;
            }
        }

        VeldaLiaLog.d("Disconnect - unable to disconnect : status = " + status.toString());
        return false;
    }

    /**
     * Flips receiveBuffer to read mode, parses as many envelopes as it holds, then compacts, so
     * unread bytes move to the front and the buffer is back in write mode for the next read. Every
     * exit path compacts, and the read loop depends on that.
     */
    private void onDataReceived() {
        receiveBuffer.flip();
        VeldaLiaLog.d("OnDataReceived - Data to read : "
                + receiveBuffer.remaining() + " bytes");

        try {
            while (receiveBuffer.remaining() > 0) {
                // This is set on each parse pass, not only for complete messages, so any received
                // data keeps the connection from being declared lost.
                lastMsgReceivedInMs = System.currentTimeMillis();
                receiveEnvelope.readBuffer(receiveBuffer);
                // An envelope without a message is dropped, and parsing continues with the bytes
                // that follow.
                if (receiveEnvelope.getMessage() == null) {
                    receiveEnvelope.clear();
                    continue;
                }

                notifyListeners(receiveEnvelope.getMessage());
                VeldaLiaLog.i("- Received message : " + receiveEnvelope.getMessage().getClass().getSimpleName());
            }
            receiveBuffer.compact();
        }
        // Exception managing
        catch (GatewayClientException e) {
            if (e.getError() == GatewayClientException.GatewayClientExceptionError.NOT_ENOUGH_DATA_IN_BUFFER) {
                VeldaLiaLog.w("OnDataReceived - Data received : Not Enough Data in buffer");
                // The partial message stays in the buffer; the next read appends the rest, and
                // parsing is tried again.
                receiveBuffer.compact();
            } else {
                if (e.getError() == GatewayClientException.GatewayClientExceptionError.NOT_ENOUGH_DATA_IN_MESSAGE) {
                    VeldaLiaLog.e("OnDataReceived - Data received : Not Enough Data in message", e);
                } else {
                    VeldaLiaLog.e("OnDataReceived - Data received : Undefined exception. Error", e);
                }
                // The received data is unmanageable. Reset all variables
                receiveEnvelope.clear();
                receiveBuffer.compact();
                onDataReceived();
            }
        } catch (IndexOutOfBoundsException e) {
            // Reports the service and message ids to the gateway as a log message and keeps the
            // remaining bytes for the next read.
            sendNotEnoughDataException(receiveEnvelope.getServiceId(), receiveEnvelope.getMessageId());
            receiveBuffer.compact();
        }

    }

    /**
     * Keep-alive indications are answered with a confirm; they are neither passed to handlers nor
     * counted as activity. Every other message restarts the pause timer and goes to handlers as
     * MSG_RECEIVED.
     */
    private void notifyListeners(GatewayClientMessage msgReceived) {
        if (msgReceived != null) {

            VeldaLiaLog.d("Message to notify from service "
                    + msgReceived.getServiceId());
            if (msgReceived.getServiceId() == MessageIds.Service.SVC_CONNECTION
                    && msgReceived.getMessageId() == MessageIds.Message.MSG_KEEP_ALIVE_IND) {
                VeldaLiaLog.d("KeepAliveReceived");
                MsgKeepAliveInd keepAliveInd = (MsgKeepAliveInd) msgReceived;
                sendMsgKeepAliveReq(keepAliveInd);
            } else {
                delayPause("a message is received");

                notify(GatewayClientHandler.GatewayClientEvent.MSG_RECEIVED,
                        msgReceived, 0, 0);
            }
        }
    }

    /**
     * No confirm is sent while paused. The exchange id is copied through both the constructor and
     * the setter, and the destinator and originator are copied unchanged from the indication.
     */
    private void sendMsgKeepAliveReq(MsgKeepAliveInd keepAliveInd) {

        if (status != GatewayClientStatus.connectionPaused) {
            GatewayClientMessage keepAliveConfirm = new MsgKeepAliveConf(keepAliveInd.getExchangeId());

            keepAliveConfirm.setExchangeId(keepAliveInd.getExchangeId());
            keepAliveConfirm.setDestinator(keepAliveInd.getDestinator());
            keepAliveConfirm.setOriginator(keepAliveInd.getOriginator());

            sendMessage(keepAliveConfirm);
        }
    }

    /**
     * Serialises one message into an envelope-sized buffer and writes it from a background thread.
     * Failures, including a missing socket, are only logged, because sendMessage has already
     * returned true.
     */
    public class SendAsyncTask extends AsyncTask<Void, Void, Void> {
        private GatewayClientMessage msgToSend;


        public SendAsyncTask(GatewayClientMessage msg) {
            msgToSend = msg;
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                GatewayClientEnvelope envelope = new GatewayClientEnvelope();
                envelope.setMessage(msgToSend);

                VeldaLiaLog.d("SendMessage - Message to send : ");
                // The capacity comes from envelope.length(), so writeBuffer fills at most that
                // many bytes; flip then makes remaining equal to the bytes written.
                ByteBuffer buffer = ByteBuffer.allocate(envelope.length());
                envelope.writeBuffer(buffer);
                buffer.flip();

                VeldaLiaLog.i("- Sent message : " + msgToSend.getClass().getSimpleName());

                socket.getOutputStream().write(buffer.array(), 0, buffer.remaining());
            } catch (Exception e) {
                VeldaLiaLog.e("Error during sending message : " + e.getMessage(), e);
            }
            return null;
        }

    }

    /**
     * Filled by sendMessage while not connected or while paused, and drained by sendQueueMessages.
     */
    private Queue<GatewayClientMessage> mMessageQueue = new ConcurrentLinkedQueue<>();

    /**
     * Absolute time in ms at which the connection should pause; 0 means no timer is running.
     */
    private long mNextPauseTimeout = 0;

    private void delayPause(String why) {
        VeldaLiaLog.d("OnPauseTimeout - delayPause [" + why + "] timer restarted for " + PAUSE_TIMEOUT + "ms");

        // For example, a call at t=1000000 ms makes the pause due after t=1300000, unless another
        // message moves it.
        mNextPauseTimeout = System.currentTimeMillis()
                + PAUSE_TIMEOUT;
    }

    /**
     * While any handler is listed, a due pause only stops the timer; when the last handler is
     * removed, the timer restarts for a full PAUSE_TIMEOUT.
     */
    public void disablePauseTimeout(GatewayClientHandler gatewayClientHandler, boolean disable) {
        if(disable){
            askingDisablePauseGatewayClientHandlers.add(gatewayClientHandler);
        }else{
            askingDisablePauseGatewayClientHandlers.remove(gatewayClientHandler);
            if(askingDisablePauseGatewayClientHandlers.isEmpty()){
                delayPause("No more handlers asked for disable pause");
            }
        }
    }

    public void onPauseTimeout() {
        VeldaLiaLog
                .d("OnPauseTimeout - Connection Pause requested : timer stopped");

        // The timer stays off after this until the next delayPause, so a blocked pause is not
        // retried on every read timeout.
        mNextPauseTimeout = 0;

        if(!askingDisablePauseGatewayClientHandlers.isEmpty()){
            VeldaLiaLog
                    .d("OnPauseTimeout - Connection Pause requested : but pause timeout disabled, do not go to pause mode");
        }else{
            VeldaLiaLog
                    .d("OnPauseTimeout - Connection Pause requested : timer stopped");
            PauseConnection();
        }
    }

    /**
     * Acts only in connectionPaused: it reconnects to the stored address and starts a fresh pause
     * timer.
     */
    public void wakeUpFromPause() {
        if (status == GatewayClientStatus.connectionPaused) {
            connect(serverIpAddress, serverIpPort);
            delayPause("wakeUpFromPause");
        }
    }

    /**
     * Outside the connected and paused states, messages flagged for queuing wait in mMessageQueue
     * and true is returned; other messages are refused with false. While connected, the message
     * goes out on a SendAsyncTask.
     */
    public synchronized boolean sendMessage(GatewayClientMessage message) {

        if (status != GatewayClientStatus.connected
                && status != GatewayClientStatus.connectionPaused) {

            if (message.isToBeQueuedWhenNotAuthenticatedState()) {
                mMessageQueue.offer(message);
            } else {
                VeldaLiaLog.d("SendMessage - unable to send data : Gateway client status = " + status.toString());
                return false;
            }
        } else {

            // Keep-alive confirms do not count as activity, so they neither delay the pause nor
            // wake a paused connection.
            if (!(message.getServiceId() == MessageIds.Service.SVC_CONNECTION
                    && message.getMessageId() == MessageIds.Message.MSG_KEEP_ALIVE_CONF)) {
                delayPause("a message is sent");

                // While paused, the message is not sent: flagged messages are queued, unflagged
                // ones are not kept, and status moves to exitingConnectionPaused, which connect
                // accepts.
                if (status == GatewayClientStatus.connectionPaused) {

                    if (message.isToBeQueuedWhenSleepingState()) {
                        mMessageQueue.offer(message);
                    }

                    setStatus(GatewayClientStatus.exitingConnectionPaused);

                    return true;
                }
            }

            new SendAsyncTask(message).execute();
        }

        return true;
    }

    /**
     * Drains the queue in FIFO order back through sendMessage, so each message meets the status
     * checks again.
     */
    public void sendQueueMessages() {
        while (!mMessageQueue.isEmpty()) {
            sendMessage(mMessageQueue.poll());
        }
    }

    /**
     * Builds a client log request whose three tags name the manager, the error and the service and
     * message ids, then sends it like any other message, so it is queued or refused according to
     * the status.
     */
    public void sendNotEnoughDataException(MessageIds.Service serviceId, MessageIds.Message messageId) {
        VeldaLiaLog.e("GatewayClientManager error, not enough data in Msg");
        MsgClientLogReq log = new MsgClientLogReq();
        log.tag1("GatewayClientManager");
        log.tag2("Error - Not enough data in Msg");
        log.tag3("Service id: " + serviceId + ", message id: " + messageId);
        sendMessage(log);
    }

}
