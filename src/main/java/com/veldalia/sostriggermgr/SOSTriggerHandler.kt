package com.veldalia.sostriggermgr

import android.os.Looper
import android.os.Message
import com.veldalia.base.HandlerBase
import com.veldalia.panicbutton.pbmanager.PanicButtonEvents
import com.veldalia.sosmgr.AlertInteractionMode
import com.veldalia.sostriggermgr.scheduled.ScheduledAlert
import com.veldalia.utils.VeldaLiaLog

/**
 * Handler through which a client obtains the functionality of
 * SOSTriggerManager and the events of that manager
 */

class SOSTriggerHandler: HandlerBase {

    companion object {
        const val RES_TRIGGER_MODE_SUCCESS = 0 //success
        const val RES_TRIGGER_MODE_FAIL_UNAUTHORIZED = 1 //mode not authorized to use
        const val RES_TRIGGER_MODE_FAIL_ALWAYS_ON = 2 //mode is always on, can't be enabled/disabled
        const val RES_TRIGGER_MODE_NOT_FOUND = 3
    }

    /**
     * handleMessage matches message.what against these ordinals, so senders must pass the ordinal.
     * Reordering the constants changes every event code.
     */
    enum class SOSTriggerEvent {
        LOG, ACTIVATION_CHANGED, TRIGGER_MODES_UPDATE
    }

    /**
     * Stays null until mapCallbackInterface is called. While it is null, fireEvent drops events
     * instead of queuing them, so events sent before mapping are lost.
     */
    private var mCbkInterface: ISOSTriggerListener? = null

    // PUBLIC METHODS

    constructor(): super()

    constructor(looper: Looper): super(looper)

    /**
     * Return all the trigger modes that have been deactivated
     */
    fun deactivatedTriggerModes() = SOSTriggerManager.get().deactivatedTriggerModes()

    /**
     * The listener is cleared first. Messages already queued are then dropped in handleMessage
     * because it rereads mCbkInterface at dispatch time.
     */
    override fun deregisterHandler() {
        mCbkInterface = null
        SOSTriggerManager.get().unregisterHandler(this)
    }

    /**
     * Enable or disable a mode
     */
    fun enableMode(mode: TriggerMode, enable: Boolean) = SOSTriggerManager.get().enableTriggerMode(mode, enable, false)

    /**
     * Posts the event to this handler only when a listener is mapped.
     */
    override fun fireEvent(eventEnum: Int, param1: Any?, param2: Int, param3: Int) {
        if (mCbkInterface != null) {
            // param1 becomes message.obj and param2/param3 become arg1/arg2. handleMessage reads
            // only obj, so the payload must be in param1.
            val message = obtainMessage(eventEnum, param2, param3, param1)
            sendMessage(message)
        }
    }

    /**
     * All the trigger modes that can't be disabled.
     */
    fun getAlwaysOnTriggerModeList() = SOSTriggerManager.get().alwaysOnTriggerModeList.toSet()

    /**
     * Get the pre-alert time of the SOS_BUTTON, IMMOBILITY and VERTICALITY_LOSS modes
     */
    fun getTriggerModeMonitoringPreAlertTime(mode: TriggerMode) = SOSTriggerManager.get().getTriggerModeMonitoringPreAlertTime(mode)

    /**
     * Get the pre-alert time of a mode.
     */
    fun getTriggerModePreAlertTime(mode: TriggerMode) = SOSTriggerManager.get().getTriggerModePreAlertTime(mode)

    /**
     * All the trigger modes that can be enabled or disabled.
     */
    fun getTriggerModesAuthorizationList() = SOSTriggerManager.get().allowedTriggerModeList

    override fun handleMessage(message: Message) {
        super.handleMessage(message)
        // The listener is read when the message is handled, not when it is posted. A message
        // posted before deregisterHandler reaches no one if it runs after.
        mCbkInterface?.let{
            when (message.what){
                // obj is cast without checking. A LOG event whose payload is not a
                // SOSTriggerEventLog throws ClassCastException on this handler's thread.
                SOSTriggerEvent.LOG.ordinal -> it.onEventLog(message.obj as SOSTriggerEventLog)

                // The payload must be a TriggerMode. Any other type throws ClassCastException
                // here.
                SOSTriggerEvent.ACTIVATION_CHANGED.ordinal -> it.onTriggerModeEnabledOrDisabled(message.obj as TriggerMode)

                // This event carries no payload, so obj is ignored.
                SOSTriggerEvent.TRIGGER_MODES_UPDATE.ordinal -> it.onTriggerModesUpdate()

                else -> VeldaLiaLog.e("handleMessage - The event type is unknown (value : ${message.what} )")
            }
        }
    }

    /**
     * Is a mode can run in main activity thread?
     */
    fun isModeOnMainActivity(mode: TriggerMode): Boolean = SOSTriggerManager.get().isTriggerModeOnMainActivity(mode)

    fun isTestModeActive() = SOSTriggerManager.get().isTestModeActive

    /**
     * Is a mode enabled?
     */
    fun isTriggerModeEnabled(mode: TriggerMode): Boolean = SOSTriggerManager.get().isTriggerModeEnabled(mode)

    /**
     * Set the listener that receives the events of the manager.
     */
    fun mapCallbackInterface(cbkInt: ISOSTriggerListener) {mCbkInterface = cbkInt }

    /**
     * Add motion event log in the history.
     */
    fun motionEventLog(motionState: String, sensorType: String, x:Float, y:Float, z:Float, percent:Double) = SOSTriggerManager.get().motionEventLog(motionState, sensorType, x, y, z, percent)

    /**
     * Start an alert when a mode is triggered.
     */
    fun motionStartAlert(mode: Byte) = SOSTriggerManager.get().motionStartAlert(mode)

    /**
     * Add movement state change log in the history.
     */
    fun motionStateChangedLog(state: String) = SOSTriggerManager.get().motionStateChangedLog(state)

    /**
     * Add trigger mode event log in the history.
     */
    fun notifyTriggerEventLog(event: Byte, additionalInfo: String? = null) = SOSTriggerManager.get().notifyTriggerEventLog(event, additionalInfo)

    /**
     * Notify a mode that a panic button is pressed.
     */
    fun panicButtonEvent(event: PanicButtonEvents) = SOSTriggerManager.get().panicButtonEvent(event)

    /**
     * Notify a mode that the device is connected to a power source or phone is charging.
     */
    fun powerConnected(connected: Boolean) = SOSTriggerManager.get().powerConnected(connected)

    override fun registerHandler() { SOSTriggerManager.get().registerHandler(this) }

    fun resetDeactivatedTriggerModes() { SOSTriggerManager.get().resetDeactivatedTriggerModes() }

    /**
     * Some mode like immobility mode can be disabled if an alert is on going. This method enable the already activated modes.
     */
    fun restartActivatedTriggerModes() = SOSTriggerManager.get().restartActivatedTriggerModes()
    /**
     * Some mode like immobility mode can be disabled if an alert is on going. This method restart the already deactivated modes.
     */
    fun restartDeactivatedTriggerModes() { SOSTriggerManager.get().restartDeactivatedTriggerModes() }

    /**
     * Some mode like immobility mode can be disabled if an alert is on going. This method restart a mode
     */
    fun restartTriggerMode(triggerMode: TriggerMode) = SOSTriggerManager.get().restartTriggerMode(triggerMode)

    /**
     * Enable/disable always on for a mode.
     */
    fun setAlwaysOn(mode: TriggerMode, alwaysOn: Boolean) = SOSTriggerManager.get().setAlwaysOn(mode, alwaysOn)

    /**
     * Trigger the SOSTriggerManager.
     */
    fun start(testMode: Boolean) = SOSTriggerManager.get().start(testMode)

    /**
     * Launch an alert for the given trigger mode.
     */
    fun startAlert(triggerMode: TriggerMode) {
        // This goes through onTriggerModeStartAlertEvent, not startSOS, unlike
        // startSosFromSosButton.
        SOSTriggerManager.get().onTriggerModeStartAlertEvent(triggerMode)
    }

    /**
     * Launch a heart rate alert.
     */
    fun startHeartRateAlert() = SOSTriggerManager.get().startHeartRateAlert()

    /**
     * Launch a network loss alert.
     */
    fun startNetworkLossAlert(sosContextId: Long) = SOSTriggerManager.get().startNetworkLossAlert(sosContextId)

    /**
     * Launch an scheduled alert from a class implementing the interface ScheduledAlert.
     */

    fun startScheduledAlert(scheduledAlert: ScheduledAlert) = SOSTriggerManager.get().startScheduledAlert(scheduledAlert)

    /**
     * Launch a sos alert from the SOS button.
     */
    fun startSosFromSosButton() = SOSTriggerManager.get().startSOS(TriggerMode.SOS_BUTTON.value, AlertInteractionMode.FULL)

    fun triggerForegroundServiceRestriction() = SOSTriggerManager.get().triggerForegroundServiceRestriction()

    /**
     * Add verticality state change log in the history.
     */
    fun verticalityStateChangedLog() = SOSTriggerManager.get().verticalityStateChangedLog()
}
