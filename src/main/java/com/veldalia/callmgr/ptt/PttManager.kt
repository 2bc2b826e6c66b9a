/*
 * Runs the push-to-talk state machine for one event context. A lazily created singleton registers
 * with the gateway client for the call management service, and button actions and gateway replies
 * are passed to the current PttBaseState. goToState, sendPttGrantReq, startPTT, stopPTT and
 * sendPTTOffReq are public for driving transitions and the gateway exchange. initWithId sets the
 * event, channel and PTT type that the grant request and startPTT read. The TX context id granted
 * by the server links TxOnResp2, TxOffInd2 and the off request.
 */
package com.veldalia.callmgr.ptt

import com.veldalia.base.ManagerBase
import com.veldalia.callmgr.CallHandler
import com.veldalia.callmgr.CallManager
import com.veldalia.callmgr.TxContextPTT
import com.veldalia.callmgr.ptt.states.PttBaseState
import com.veldalia.callmgr.ptt.states.PttNoLiveState
import com.veldalia.callmgr.ptt.states.PttStateDeactivated
import com.veldalia.callmgr.ptt.states.PttStateGrantReq
import com.veldalia.callmgr.ptt.states.PttStateMinPressDurationUnreached
import com.veldalia.callmgr.ptt.states.PttStateNotServerResponse
import com.veldalia.callmgr.ptt.states.PttStateOff
import com.veldalia.callmgr.ptt.states.PttStateOn
import com.veldalia.callmgr.ptt.states.PttStateStopByServer
import com.veldalia.callmgr.ptt.states.PttStateStopRecord
import com.veldalia.callmgr.ptt.states.PttStateTerminated
import com.veldalia.callmgr.ptt.states.PttStateTxOffSound
import com.veldalia.callmgr.ptt.states.PttStateTxOnSound
import com.veldalia.callmgr.ptt.states.PttStateUnauthorized
import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.GatewayClientManager
import com.veldalia.gtwinterface.GatewayClientMessage
import com.veldalia.gtwinterface.IGatewayClientListener
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.messages.call.MsgTxOffInd2
import com.veldalia.gtwinterface.messages.call.MsgTxOffReq2
import com.veldalia.gtwinterface.messages.call.MsgTxOnReq2
import com.veldalia.gtwinterface.messages.call.MsgTxOnResp2
import com.veldalia.utils.VeldaLiaLog

import java.util.Date

class PttManager : ManagerBase(), IGatewayClientListener {
    companion object {
        /**
         * In milliseconds: a release less than 2000 ms after the press counts as too short, e.g.
         * press at 10000 and release at 11500 gives 1500, so true is passed.
         */
        private const val MIN_PRESS_DURATION = 2_000

        private var mInstance: PttManager? = null
        /**
         * Creates the instance and runs init, so gateway registration happens on the first get().
         */
        private fun instantiate() {
            if (mInstance == null) {
                VeldaLiaLog.w("Instantiate PttManager")
                mInstance = PttManager()
                mInstance?.init()
            }else VeldaLiaLog.e("PttManager.instantiate : instance already existing")
        }
        @JvmStatic
        fun get(): PttManager {
            if (mInstance == null) instantiate()
            return mInstance!!
        }
        @JvmStatic
        fun isInstantiated(): Boolean {
            return mInstance != null
        }
    }

    /**
     * Used only to forward PTT on/off commands and PTT logs to CallManager.
     */
    private val callHandler = CallHandler()
    /**
     * Delivers call management gateway messages to onGtwMessageReceived and sends the TxOn and
     * TxOff requests.
     */
    private val gatewayClientHandler = GatewayClientHandler()

    /**
     * Starts deactivated; replaced by goToState, and reset by initWithId without endState or a
     * change notification.
     */
    private var mPTTState: PttBaseState = PttStateDeactivated()

    var playRogerBeep: Boolean = false
        private set

    /**
     * 0 means no granted TX context; set from each TxOnResp2 and cleared by initWithId and
     * sendPTTOffReq.
     */
    var txContextId: Long = 0L
        private set
    private var pttType: TxContextPTT.PttType = TxContextPTT.PttType.TX_TYPE_UNDEFINED
    /**
     * Time of the last press in ms; it is 0 before any press, so a release with no press sees a
     * huge gap and counts as long enough.
     */
    private var pttDownTimestamp : Long = 0L
    private var channelId: Int = 0
    private var eventContextId: Long = 0L

    /**
     * The callback and the call management service are set before registerHandler, so the handler
     * is fully set up when it is registered.
     */
    private fun init() {
        gatewayClientHandler.mapCallbackInterface(this)
        gatewayClientHandler.registerMsgService(MessageIds.Service.SVC_CALL_MNGT)
        gatewayClientHandler.registerHandler()
    }

    private fun onMsgTxOffInd2(msg: MsgTxOffInd2) {
        VeldaLiaLog.i("Message onMsgTxOffInd2 received - for Tx Context Id : ${msg.contextId()} and result ${msg.txOffCause()}")
        // Indications for any other context, or arriving after txContextId was cleared, are
        // ignored.
        if (msg.contextId() == txContextId) {
            mPTTState.onPttStopByServer()
        }
    }

    private fun onMsgTxOnResp2(msg: MsgTxOnResp2) {
        VeldaLiaLog.i("MsgTxOnResp2 received - Context Id : ${msg.contextId()} and result ${msg.result()}")
        // Stored before the result is checked, so a refused request also leaves its context id
        // here; a result outside 0 to 5 changes nothing else.
        txContextId = msg.contextId()
        // 1 grants the transmission, 0 and 2 to 5 refuse it
        when (msg.result().toInt()) {
            1 -> {
                mPTTState.onServerRespSuccess()
                // Log arguments: transmitter, on, no off cause, frame 0, then the event context
                // and the granted TX context as session id.
                callHandler.sendPttLog(true, true, null, 0, eventContextId, txContextId)
            }
            0, 2, 3, 4, 5 -> {
                mPTTState.onServerRespUnauthorized()
                callHandler.sendPttLog(true, false, CallManager.PttOffCause.SERVER_RELEASE, 0, eventContextId, txContextId)
                VeldaLiaLog.i("TxOnReq impossible. Req result is : ${msg.result()}")
            }
        }
    }

    fun getPttState(): PttState {
        return mPTTState.getPttState()
    }

    fun getStatusLabel(): String {
        return mPTTState.getStatusLabel()
    }

    /**
     * Moving to the current state does nothing. Otherwise the old state ends, a fresh state object
     * is built, listeners get STATE_CHANGED with the new PttState (cast back in
     * PttHandler.handleMessage), and only then does initState run, so if initState moves on, that
     * later state is announced after this one.
     */
    fun goToState(state: PttState) {
        if (mPTTState.getPttState() == state) return
        mPTTState.endState()
        mPTTState = when (state) {
            PttState.Deactivated ->               PttStateDeactivated()
            PttState.Off ->                       PttStateOff()
            PttState.GrantRequest ->              PttStateGrantReq()
            PttState.On ->                        PttStateOn()
            PttState.MinPressDurationUnreached -> PttStateMinPressDurationUnreached()
            PttState.StopRecord ->                PttStateStopRecord()
            PttState.StopByServer ->              PttStateStopByServer()
            PttState.Unauthorized ->              PttStateUnauthorized()
            PttState.TxOnSound ->                 PttStateTxOnSound()
            PttState.TxOffSound ->                PttStateTxOffSound()
            PttState.NotResponseServer ->         PttStateNotServerResponse()
            PttState.Terminated ->                PttStateTerminated()
            PttState.NoLive ->                    PttNoLiveState()
        }
        notify(PttHandler.PttEvent.STATE_CHANGED, mPTTState.getPttState())
        mPTTState.initState()
    }

    /**
     * Prepares a new PTT session; clearing txContextId means a late TxOffInd2 for an old context
     * is ignored and sendPTTOffReq sends nothing until a new grant.
     */
    fun initWithId(contextId: Long, channelId: Int, pttTypeV2: TxContextPTT.PttType) {
        pttType = pttTypeV2
        this.channelId = channelId
        txContextId = 0L
        eventContextId = contextId
        mPTTState   = PttStateDeactivated()
    }

    fun onConfirmPttButton() {
        goToState(PttState.Off)
    }

    /**
     * Only TxOnResp2 and TxOffInd2 are handled; other messages are ignored.
     */
    override fun onGtwMessageReceived(msg: GatewayClientMessage) {
        when (msg) {
            is MsgTxOnResp2   -> onMsgTxOnResp2(msg)
            is MsgTxOffInd2   -> onMsgTxOffInd2(msg)
            else -> { }
        }
    }

    override fun onGtwStatusChanged(status: GatewayClientManager.GatewayClientStatus) {
    }

    fun onLiveConnectionLost() {
        mPTTState.onLiveConnectionLost()
    }

    fun onLiveConnectionRetrieved(pttButtonConfirmed: Boolean) {
        mPTTState.onLiveConnectionRetrieved(pttButtonConfirmed)
    }

    fun onPress(playRogerBeep: Boolean) {
        this.playRogerBeep = playRogerBeep
        pttDownTimestamp = System.currentTimeMillis()
        mPTTState.onPressPttButton()
    }

    /**
     * Passes true when the press lasted less than MIN_PRESS_DURATION.
     */
    fun onReleasePttButton() {
        val timestamp = System.currentTimeMillis()
        mPTTState.onReleasePttButton(timestamp - pttDownTimestamp < MIN_PRESS_DURATION)
    }

    /**
     * Sends only while a context is granted and clears the id afterwards, so a second call sends
     * nothing.
     */
    fun sendPTTOffReq(reason: Byte = MsgTxOffReq2.Tx_OFF_REASON_CANCEL) {
        if (txContextId != 0L) {
            MsgTxOffReq2().apply {
                contextId(txContextId)
                reason(reason)
            }.also {
                gatewayClientHandler.sendMessage(it)
            }
            txContextId = 0L
        }
    }

    /**
     * Uses eventContextId, not txContextId, since no TX context is granted yet; the log's session
     * id is 0 for the same reason.
     */
    fun sendPttGrantReq() {
        MsgTxOnReq2().apply {
            contextId(eventContextId)
            channelId(this@PttManager.channelId)
            type(pttType.value.toByte())
            dateTime(Date().time)
        }.also {
            gatewayClientHandler.sendMessage(it)
        }
        callHandler.sendPttLog(true, true, null, 0,eventContextId, 0)
    }

    /**
     * The second id depends on the PTT type: the event context for SOS to originator, the channel
     * for channel PTT (channel 7 gives 7L), otherwise 0.
     */
    fun startPTT() {
        val params = if (pttType == TxContextPTT.PttType.TX_TYPE_SOS_TO_ORIGINATOR_TX) eventContextId
        else if (pttType == TxContextPTT.PttType.TX_TYPE_CHANNEL) channelId.toLong()
        else 0L
        callHandler.setPTTOnV2(pttType, txContextId, params)
    }

    /**
     * Delegates through callHandler to CallManager; the state machine is not touched here.
     */
    fun stopPTT(pttOffCause: CallManager.PttOffCause) {
        callHandler.setPTTOff(pttOffCause)
    }
}
