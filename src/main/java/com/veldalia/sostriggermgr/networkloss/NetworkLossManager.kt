package com.veldalia.sostriggermgr.networkloss

import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import com.veldalia.base.ManagerBase
import com.veldalia.beacon.Beacon
import com.veldalia.beacon.BeaconHandler
import com.veldalia.beacon.IBeaconListener
import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.GatewayClientMessage
import com.veldalia.gtwinterface.IGatewayClientListener
import com.veldalia.gtwinterface.MessageIds
import com.veldalia.gtwinterface.attrs.AttrBeacon
import com.veldalia.gtwinterface.attrs.AttrIndoorLocation
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.gtwinterface.attrs.AttrTrackingData
import com.veldalia.gtwinterface.attrs.AttrTrackingIndoorLocation
import com.veldalia.gtwinterface.attrs.AttrTrackingLocation
import com.veldalia.gtwinterface.attrs.AttrTrackingTriggerModeDisabled
import com.veldalia.gtwinterface.attrs.AttrTrackingTriggerModeEnabled
import com.veldalia.gtwinterface.messages.tracking.MsgTrackingReq2
import com.veldalia.gtwinterface.messages.tracking.MsgTrackingResp
import com.veldalia.locmgr.ILocListener
import com.veldalia.locmgr.LocHandler
import com.veldalia.securityrulemgr.ISecurityRulesListener
import com.veldalia.securityrulemgr.SecurityRulesHandler
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.sosmgr.ISOSListener
import com.veldalia.sosmgr.SOSHandler
import com.veldalia.sosmgr.SOSManager
import com.veldalia.sostriggermgr.SOSTriggerHandler
import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.IStatusListener
import com.veldalia.state.statemgr.SystemStateHandler
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog
import java.util.Date

/**
 * NetworkLossManager is a Singleton Manager that manages the State Machine of the Network Loss.
 */
class NetworkLossManager : ManagerBase(),
    IStatusListener,
    IGatewayClientListener,
    ISecurityRulesListener,
    ISOSListener,
    ILocListener,
    IBeaconListener {

    /* --- NetworkLossState enum --- */

    /**
     * This enum contains all the states of the NetworkLossManager State Machine.
     */
    enum class NetworkLossState {
        OFF,                                            // No Network Loss Alert is running
        ACTIVATION,                                     // The Network Loss Alert is activating
        START_FAILED_SERVER_RESPONSE_ERROR,             // The Network Loss couldn't start because of a server response failed
        START_FAILED_SERVER_RESPONSE_TIMEOUT,           // The Network Loss couldn't start because of a server response timed out
        MONITORING,                                     // The Location has been sent to the server
        NETWORK_LOST,                                   // We are disconnected
        PRE_ALERT,                                      // We are disconnected and we are waiting for the pre-alert time
        ALERT,                                          // A network loss Alert is running
        DEACTIVATION,                                   // We deactivate the Network Loss and wait for the server response
        STOP_FAILED_SERVER_RESPONSE_ERROR,              // The Network Loss couldn't stop because of a server response failed
        STOP_FAILED_SERVER_RESPONSE_TIMEOUT,            // The Network Loss couldn't stop because of a server response timed out
    }

    // companion object
    companion object {

        // instance
        private var instance: NetworkLossManager? = null

        /**
         * Instantiate the unique instance
         */
        @JvmStatic
        private fun instantiate() {
            if (instance == null) {
                VeldaLiaLog.w("Instantiate NetworkLossManager")
                // The instance is assigned before init() runs, so a get() made during init()
                // returns this object and does not instantiate a second one.
                instance = NetworkLossManager()
                instance?.init()
            }
            else {
                VeldaLiaLog.e("NetworkLossManager.instantiate : instance already existing")
            }
        }

        /**
         * Get if the Manager is instantiated or not
         */
        @JvmStatic
        fun isInstantiated(): Boolean {
            return (instance != null)
        }

        /**
         * Get the unique instance
         */
        @JvmStatic
        fun get(): NetworkLossManager {
            if (instance == null) {
                instantiate()
            }
            return instance!!
        }
    }

    private var alertRuleId: Int = 0
    private var sosContextId : Long = 0

    private var wakeLock: PowerManager.WakeLock? = null

    // handlers
    private val systemStateHandler: SystemStateHandler = SystemStateHandler()
    private val gatewayClientHandler: GatewayClientHandler = GatewayClientHandler()
    private val securityRulesHandler: SecurityRulesHandler = SecurityRulesHandler()
    private val sosTriggerHandler: SOSTriggerHandler = SOSTriggerHandler()
    private val sosHandler: SOSHandler = SOSHandler()
    private val locHandler: LocHandler = LocHandler()
    private val beaconHandler: BeaconHandler = BeaconHandler()

    // message starting the network loss
    private var startNetworkLossMessage: MsgTrackingReq2? = null
    // message stopping the network loss
    private var stopNetworkLossMessage: MsgTrackingReq2? = null

    private var networkLossState: NetworkLossStateBase = NetworkLossStateOff()
    /**
     * The handler is bound to the looper of the thread that constructs the manager. Without a
     * looper it is null, and startTimer()/stopTimer() do nothing, so no timeout ever fires.
     */
    private val handler = Looper.myLooper()?.let { Handler(it) }

    /**
     * Initialization of all the services
     */
    private fun init() {
        // register ourself at the SystemStateHandler
        systemStateHandler.registerHandler()
        systemStateHandler.mapCallbackInterface(this)
        // register ourself at the Gateway Client
        gatewayClientHandler.registerHandler()
        gatewayClientHandler.mapCallbackInterface(this)
        gatewayClientHandler.registerMsgService(MessageIds.Service.SVC_TRACKING)
        // register ourself at the SecurityRulesHandler
        securityRulesHandler.registerHandler()
        securityRulesHandler.mapCallbackInterface(this)
        // register ourself at the SOSHandler
        sosHandler.registerHandler()
        sosHandler.mapCallbackInterface(this)
        // register ourself at the LocHandler which will call onLocationChanged() to notify us about location changes
        locHandler.registerHandler()
        locHandler.mapCallbackInterface(this)
        // register ourself at the BeaconHandler which will call onBeaconDiscovered() to notify us about beacons discovered
        beaconHandler.registerHandler()
        beaconHandler.mapCallbackInterface(this)

        // At startup the server is told that this trigger mode is disabled, whatever was left from
        // a previous run.
        sendStopTriggerModeMessage()
    }

    /**
     * Send the given location to the server
     */
    private fun sendLocationToServer(location: Location) {
        val attrTrackingData = AttrTrackingLocation()
        attrTrackingData.location.location.set(location)
        sendTrackingMessage(MsgTrackingReq2(), attrTrackingData)
    }

    /**
     * Send the tracking message given to the server
     */
    private fun sendTrackingMessage(msg: MsgTrackingReq2, data : AttrTrackingData) {
        val currentAlertRuleId = securityRulesHandler.getCurrentAlertRuleId()
        // 0 is sent when there is no current alert rule.
        msg.alertRuleId = currentAlertRuleId?.objectDbId() ?: 0
        msg.dateTime = Date().time
        msg.trackingData = data
        gatewayClientHandler.sendMessage(msg)
    }

    /**
     * Activate the Trigger Mode
     */
    fun activateTriggerMode() {
        networkLossState.onTriggerModeActivated()
    }

    /**
     * Deactivate the Trigger Mode
     */
    fun deactivateTriggerMode() {
        networkLossState.onTriggerModeDeactivated()
    }

    /**
     * Returns the number of seconds before the Network Loss goes to the next state.
     */
    fun getSecondsBeforeNextState() : Int {
        return networkLossState.secondsBeforeNextState
    }

    /**
     * Get the current NetworkLossState
     */
    fun getState(): NetworkLossState {
        return networkLossState.networkLossState
    }

    /**
     * Go to the given State
     */
    fun goTo(state: NetworkLossState) {
        // Re-entering the current state is a no-op: no uninit, no constructor side effects and no
        // STATE_CHANGED notification.
        if (state == networkLossState.networkLossState)
            return
        // The old state's uninit runs before the new state is built, because a state's uninit may
        // call stopTimer(), which would cancel a timer the new state starts in its init block.
        networkLossState.uninit()
        VeldaLiaLog.i("go to NetworkLossState $state")

        // Each state's init block runs inside this expression, so during construction
        // networkLossState still refers to the old state and any event delivered then goes to it.
        networkLossState = when(state) {
            NetworkLossState.OFF-> {
                // Release happens only when the lock is held, because releasing an unheld
                // reference-counted wake lock throws.
                if (wakeLock?.isHeld == true) {
                    wakeLock?.release();
                }
                // This re-enables the gateway pause timeout that ACTIVATION disabled.
                gatewayClientHandler.disablePauseTimeout(false)
                // This clears the persisted flag that NetworkLossStateActivation sets to true.
                VeldaLiaSettingsProxy.writeBooleanPref(TriggerMode.NETWORK_LOSS.triggerModeToPreferenceKey(), false)
                NetworkLossStateOff()
            }
            NetworkLossState.ACTIVATION -> {
                // This captures the rule in force at activation. onCurrentAlertRuleChanged
                // deactivates when the current rule differs from it. 0 means no current rule.
                alertRuleId = securityRulesHandler.getCurrentAlertRuleId()?.objectDbId() ?: 0
                gatewayClientHandler.disablePauseTimeout(true)
                NetworkLossStateActivation()
            }
            NetworkLossState.START_FAILED_SERVER_RESPONSE_ERROR -> NetworkLossStateStartFailedServerResponseError()
            NetworkLossState.START_FAILED_SERVER_RESPONSE_TIMEOUT -> NetworkLossStateStartFailedServerResponseTimeOut()
            NetworkLossState.MONITORING -> {
                // keep the CPU running while monitoring
                wakeLock = VeldaLiaAppContext.getContext()?.getSystemService(Context.POWER_SERVICE)?.let{ (it as? PowerManager)?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VeldaLia:NetworkLossManager")}
                wakeLock?.acquire()

                // Send a last location to the server
                locHandler.getLocation().also { sendLocationToServer(it) }
                NetworkLossStateMonitoring()
            }
            NetworkLossState.NETWORK_LOST -> NetworkLossStateNetworkLost()
            NetworkLossState.PRE_ALERT -> NetworkLossStatePreAlert()
            // This passes the context id generated by the last sendStartTriggerModeMessage(),
            // linking the alert to the server-side start.
            NetworkLossState.ALERT -> { sosTriggerHandler.startNetworkLossAlert(sosContextId); NetworkLossStateAlert() }
            NetworkLossState.DEACTIVATION -> NetworkLossStateDeactivation()
            NetworkLossState.STOP_FAILED_SERVER_RESPONSE_ERROR -> NetworkLossStateStopFailedServerResponseError()
            NetworkLossState.STOP_FAILED_SERVER_RESPONSE_TIMEOUT -> NetworkLossStateStopFailedServerResponseTimeOut()
        }
        notify(NetworkLossHandler.NetworkLossEvent.STATE_CHANGED, state)
    }

    override fun onBeaconDiscovered(beacon: Beacon) {
        // Beacons and locations are forwarded in every state except OFF, including the failed and
        // deactivation states.
        if (getState() == NetworkLossState.OFF)
            return

        val attrBeacon = AttrBeacon()
        attrBeacon.deviceId = beacon.deviceId
        val attrIndoorLocation = AttrIndoorLocation()
        attrIndoorLocation.detectionDateTime = beacon.detectionDateTime
        attrIndoorLocation.attrBeacon = attrBeacon
        val attrTrackingData = AttrTrackingIndoorLocation()
        attrTrackingData.indoorLocation = attrIndoorLocation
        sendTrackingMessage(MsgTrackingReq2(), attrTrackingData)
    }

    /**
     * This applies in every state; the current state decides what deactivation means.
     */
    override fun onCurrentAlertRuleChanged(currentAlertRuleId: Int) {
        // deactivate this trigger mode if the user has his alert rule changed
        if (currentAlertRuleId != alertRuleId) {
            VeldaLiaLog.i("onCurrentAlertRuleChanged Deactivate this trigger mode if the user has his alert rule changed")
            networkLossState.onTriggerModeDeactivated()
        }
    }

    override fun onGtwMessageReceived(msg: GatewayClientMessage) {

        when (msg) {
            // there is a tracking response
            is MsgTrackingResp -> {
                // Responses are matched to the pending start or stop request by exchangeId.
                // Clearing the field afterwards makes the next send create a fresh message. While
                // a request is pending, a resend reuses the same object.
                if (startNetworkLossMessage != null && msg.exchangeId == startNetworkLossMessage!!.exchangeId) {
                    if (msg.result == MsgTrackingResp.Result.SUCCESS) {
                        networkLossState.onServerStartSuccess()
                    }
                    else
                        networkLossState.onServerStartFailed()
                    startNetworkLossMessage = null
                }
                else if (stopNetworkLossMessage != null && msg.exchangeId == stopNetworkLossMessage!!.exchangeId) {
                    if (msg.result == MsgTrackingResp.Result.SUCCESS) {
                        networkLossState.onServerStopSuccess()
                    }
                    else
                        networkLossState.onServerStopFailed()
                    stopNetworkLossMessage = null
                }
            }
        }
    }

    override fun onLocationChanged(loc: Location) {
        if (getState() == NetworkLossState.OFF)
            return
        sendLocationToServer(loc)
    }

    override fun onSOSEvt(sosEvt: Int) {
        // The SOS event arrives as an Int, so it is compared by ordinal.
        if (sosEvt == SOSHandler.SosEvent.STOP.ordinal) {
            networkLossState.onAlertStopped()
        }
    }

    override fun onSystemStatusChanged(systemState: SystemState?) {
        VeldaLiaLog.d("onSystemStatusChanged : $systemState")
        if (systemState == null)
            return
        when(systemState) {
            // Both connection loss and no internet count as network lost. DownloadingSecurityRules
            // is taken as the sign that the network is back.
            SystemState.ConnectionLost,
            SystemState.NoInternet -> {
                networkLossState.onNetworkLost()
            }
            SystemState.DownloadingSecurityRules-> {
                networkLossState.onNetworkRetrieved()
            }
            else -> {
                // ignore all other states
            }
        }
    }

    /**
     * Send a start trigger mode message to the server
     */
    fun sendStartTriggerModeMessage() {
        // A new context id is generated on every start, including a restart after an alert stops.
        sosContextId = SOSManager.generateSosContextId()
        val attrTrackingData = AttrTrackingTriggerModeEnabled()
        attrTrackingData.triggerMode = TriggerMode.NETWORK_LOSS

        attrTrackingData.alertId = sosContextId
        val monitoringPeriod = sosTriggerHandler.getTriggerModeMonitoringPreAlertTime(TriggerMode.NETWORK_LOSS)
        // The expiration is the monitoring pre-alert time plus the pre-alert time; for example,
        // 300 and 30 give 330.
        attrTrackingData.expiration = monitoringPeriod + sosTriggerHandler.getTriggerModePreAlertTime(TriggerMode.NETWORK_LOSS)

        if (startNetworkLossMessage == null)
            startNetworkLossMessage = MsgTrackingReq2()

        if (startNetworkLossMessage != null)
            sendTrackingMessage(startNetworkLossMessage!!, attrTrackingData)
    }

    /**
     * Send a stop trigger mode message to the server
     */
    fun sendStopTriggerModeMessage() {
        val attrTrackingData = AttrTrackingTriggerModeDisabled()
        attrTrackingData.triggerMode = TriggerMode.NETWORK_LOSS

        if (stopNetworkLossMessage == null)
            stopNetworkLossMessage = MsgTrackingReq2()

        if (stopNetworkLossMessage != null)
            sendTrackingMessage(stopNetworkLossMessage!!, attrTrackingData)
    }

    /**
     * Start the timer of the Network Loss Manager
     */
    fun startTimer(delayMs: Long) {
        // stopTimer() runs first so that at most one timeout is pending.
        // removeCallbacksAndMessages(null) clears everything posted on this handler.
        stopTimer()
        handler?.postDelayed({ networkLossState.onTimerFired() }, delayMs)
    }

    /**
     * Stop the timer of the Network Loss Manager
     */
    fun stopTimer() {
        handler?.removeCallbacksAndMessages(null)
    }
}
