package com.veldalia.gtwinterface

import A.AppLogger
import android.os.Looper
import android.os.Message
import com.veldalia.base.HandlerBase
import java.util.Collections
import java.util.HashSet

class GatewayClientHandler : HandlerBase {

    // enum of events that could be called
    enum class GatewayClientEvent {
        /**
         * Ordinals are used as Message.what codes, so reordering these entries changes the codes.
         */
        STATUS_CHANGED,
        MSG_RECEIVED
    }

    /// Callback interface instance
    private var mCbkInterface: IGatewayClientListener? = null

    /// Interface mapping when creating callback (must be called before map handler)
    fun mapCallbackInterface(listener: IGatewayClientListener) {
        mCbkInterface = listener
    }

    /// Connect the gateway client to the given address and port
    fun connect(address: String, port: Int): Boolean {
        // Returns false, without trying to connect, when the manager is not instantiated.
        return GatewayClientManager.isInstantiated() && GatewayClientManager.get()
            .connect(address, port)
    }

    fun disconnect(): Boolean {
        return GatewayClientManager.isInstantiated() &&
                GatewayClientManager.get().disconnect()
    }

    fun isConnected(): Boolean {
        // A paused connection still counts as connected.
        return getStatus() == GatewayClientManager.GatewayClientStatus.connected ||
                getStatus() == GatewayClientManager.GatewayClientStatus.connectionPaused
    }

    /// HandlerBase default constructor
    constructor() : super()

    /// HandlerBase constructor for specific handler
    constructor(looper: Looper) : super(looper)

    fun getStatus(): GatewayClientManager.GatewayClientStatus = GatewayClientManager.get().status

    fun disablePauseTimeout(disable: Boolean) {
        GatewayClientManager.get().disablePauseTimeout(this, disable)
    }

    val lastMessageReceivedDateTime: Long
        get() {
            return GatewayClientManager.get().lastMessageReceivedDateTime
        }

    fun wakeUpFromPause() {
        GatewayClientManager.get().wakeUpFromPause()
    }

    fun sendMessage(msgToSend: GatewayClientMessage): Boolean {
        return GatewayClientManager.isInstantiated() && GatewayClientManager.get()
            .sendMessage(msgToSend)
    }

    fun sendQueueMessages() {
        GatewayClientManager.get().sendQueueMessages()
    }

    // HandlerBase interface implementation

    /// Deregister the handler from the specific handler
    override fun deregisterHandler() {
        // Cleared first so that messages already queued on the looper reach no callback.
        mCbkInterface = null
        GatewayClientManager.get().unregisterHandler(this)
    }

    /// Register the handler to the specific handler
    override fun registerHandler() {
        GatewayClientManager.get().registerHandler(this)
    }

    /// Handle the event sent by the specific handler
    override fun fireEvent(eventEnum: Int, param1: Any?, param2: Int, param3: Int) {
        // Without a mapped listener, events are dropped here and nothing is posted.
        if (mCbkInterface != null) {
            // if the message received doesn't match the registered service, then stop there.
            if (eventEnum == GatewayClientEvent.MSG_RECEIVED.ordinal) {
                // For this event, param1 must be a GatewayClientMessage; messages from
                // unregistered services are discarded before queueing.
                if (!regServiceSet.contains((param1 as GatewayClientMessage).serviceId))
                    return
            }

            // Posts the event to this handler's looper, so callbacks run on that thread and not on
            // the caller's.
            val msg: Message = this.obtainMessage(eventEnum, param2, param3, param1)
            this.sendMessage(msg)
        }
    }

    /// Handle the messages sent by the handler
    public override fun handleMessage(message: Message) {
        super.handleMessage(message)
        // Read once into a local so a deregister from another thread cannot null it between the
        // check and the call.
        val cbkInterface = mCbkInterface
        if (cbkInterface != null) {
            if (message.what == GatewayClientEvent.STATUS_CHANGED.ordinal) {
                val gatewayClientStatus: GatewayClientManager.GatewayClientStatus =
                    message.obj as GatewayClientManager.GatewayClientStatus
                cbkInterface.onGtwStatusChanged(gatewayClientStatus)
            } else if (message.what == GatewayClientEvent.MSG_RECEIVED.ordinal) {
                val msgReceived = message.obj as GatewayClientMessage
                cbkInterface.onGtwMessageReceived(msgReceived)
            } else {
                AppLogger.e("handleMessage - The event type is unknown (value : ", message.what, " )")
            }

        }
    }

    /// Services whose received messages are forwarded to the callback
    private val regServiceSet: MutableSet<MessageIds.Service> =
        Collections.synchronizedSet(HashSet())

    /// Register a message service in the handler to get the value
    fun registerMsgService(service: MessageIds.Service) {
        // The set is synchronized, so services may be added while fireEvent reads it.
        regServiceSet.add(service)
    }

    /// Unregister a message service in the handler to get the value
    fun unregisterMsgService(service: MessageIds.Service) {
        regServiceSet.remove(service)
    }
}
