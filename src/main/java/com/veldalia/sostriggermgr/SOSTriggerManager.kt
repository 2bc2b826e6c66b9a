/*
 * Decides which SOS trigger modes are active, based on the alert rules, the user's stored
 * preferences, power and system state, and turns each mode's detector or receiver on or off. Rule
 * changes, security and system status changes, and power events all flow into
 * checkAlertRuleTriggerModes, enableTriggerMode or start. These keep the allowed, alwaysOn and
 * main-activity collections in step with the per-mode boolean preferences that serve as the shared
 * on/off state. Sensor, button and screen callbacks end in onTriggerModeStartAlertEvent. In test
 * mode that only logs and beeps; otherwise it asks the SOS handler to start an alert.
 */
package com.veldalia.sostriggermgr

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers

import android.annotation.SuppressLint
import android.content.Context
import android.telecom.TelecomManager

import com.squareup.moshi.Types
import com.veldalia.base.ManagerBase
import com.veldalia.bluetoothmgr.BluetoothHandler
import com.veldalia.core.R
import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.attrs.AttrObjectId
import com.veldalia.gtwinterface.attrs.AttrTrackingData
import com.veldalia.gtwinterface.attrs.AttrTrackingTriggerModeDisabled
import com.veldalia.gtwinterface.attrs.AttrTrackingTriggerModeEnabled
import com.veldalia.gtwinterface.messages.tracking.MsgTrackingReq2
import com.veldalia.health.HealthHandler
import com.veldalia.health.HealthIssueKey
import com.veldalia.localeventmgr.ILocalEventListener
import com.veldalia.localeventmgr.LocalEventHandler
import com.veldalia.localeventmgr.events.Event
import com.veldalia.panicbutton.pbmanager.PanicButtonEvents
import com.veldalia.panicbutton.pbmanager.PanicButtonHandler
import com.veldalia.securityrulemgr.ISecurityRulesListener
import com.veldalia.securityrulemgr.SecurityRulesHandler
import com.veldalia.securityrulemgr.SecurityRulesManager
import com.veldalia.securityrulemgr.TriggerModeRule
import com.veldalia.settings.AppConfiguration
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.sosmgr.AlertInteractionMode
import com.veldalia.sosmgr.SOSHandler
import com.veldalia.sostriggermgr.heartrate.HeartRateHandler
import com.veldalia.sostriggermgr.heartrate.HeartRateState
import com.veldalia.sostriggermgr.motiondetection.MotionHandler
import com.veldalia.sostriggermgr.motiondetection.MotionState
import com.veldalia.sostriggermgr.networkloss.NetworkLossHandler
import com.veldalia.sostriggermgr.networkloss.NetworkLossManager
import com.veldalia.sostriggermgr.parade.ParadeHandler
import com.veldalia.sostriggermgr.receivers.FunctionKeyCrossCallReceiver
import com.veldalia.sostriggermgr.receivers.ScreenOnOffReceiver
import com.veldalia.sostriggermgr.scheduled.ScheduledAlert
import com.veldalia.sostriggermgr.scheduled.ScheduledAlertManager
import com.veldalia.sostriggermgr.verticality.IVerticalityListener
import com.veldalia.sostriggermgr.verticality.VerticalityHandler
import com.veldalia.sostriggermgr.verticality.VerticalityState
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.IStatusListener
import com.veldalia.state.statemgr.SystemStateHandler
import com.veldalia.utils.DeviceUtils
import com.veldalia.utils.PermissionUtils
import com.veldalia.utils.SimpleCompletableObserver
import com.veldalia.utils.SoundPlayer
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaJson
import com.veldalia.utils.VeldaLiaLog

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Date

/**
 * Singleton that listens to system state, alert rules, verticality and local events. init
 * registers all those callbacks, builds the trigger-mode lists from the rules and then calls
 * start(false), so every public method assumes that sequence has already run.
 */
class SOSTriggerManager : ManagerBase(), IStatusListener, IVerticalityListener, ISecurityRulesListener, ILocalEventListener {
    // Singleton --------------------------------------
    companion object {
        // Default preAlert time that lead to an SOS Alert if not sent in the Alert Rule
        private const val DEFAULT_PRE_ALERT_TIME = 45

        // Default monitoring preAlert time that lead to an SOS Alert if not sent in the Alert Rule
        private const val DEFAULT_MONITORING_PRE_ALERT_TIME = 45

        /**
         * Created lazily by get() or explicitly by instantiate(); never cleared once set.
         */
        private var instance: SOSTriggerManager? = null
        /**
         * Creates and initializes the instance on first use, so the first caller pays for the
         * whole init sequence, including rule aggregation and start.
         */
        fun get(): SOSTriggerManager {
            if (instance == null) {
                instantiate()
            }
            return instance!!
        }

        /**
         * Returns true only when this call created the instance; a second call logs an error,
         * returns false and leaves the existing instance untouched.
         */
        fun instantiate(): Boolean {
            return if (instance == null) {
                VeldaLiaLog.w("Instantiate SOSTriggerManager")
                instance = SOSTriggerManager()
                instance?.init()
                true
            } else {
                VeldaLiaLog.e("instantiate : instance already existing")
                false
            }
        }
    }
    //--------------------------------------------------

    private val systemStateHandler = SystemStateHandler()
    /**
     * Source of alert rule ids, the current rule and per-rule trigger mode settings; also delivers
     * rule change and readiness callbacks to this class.
     */
    private val securityRulesHandler = SecurityRulesHandler()
    /**
     * Sends the tracking message built by sendTrackingTriggerModeStatus whenever a mode other than
     * NETWORK_LOSS changes state.
     */
    private val gatewayClientHandler = GatewayClientHandler()

    /**
     * Toggled by the CONNECTED_SHOE_FALL branch of enableTriggerMode.
     */
    private val paradeHandler = ParadeHandler()

    /**
     * Told when the screen turns off while a connected shoe mode is enabled.
     */
    private val bluetoothHandler = BluetoothHandler()

    /**
     * Registered, bound to this listener and started only while PHONE_VERTICALITY_LOSS is being
     * enabled; its status is also read as that mode's current state.
     */
    private val verticalityLossHandler = VerticalityHandler()

    /**
     * Raises and clears the charging deactivation and foreground service restriction health
     * issues.
     */
    private val healthHandler = HealthHandler()

    /**
     * Delivers SOS_REQUESTED events to onEventNotification.
     */
    private val localEventHandler = LocalEventHandler()

    /**
     * Final destination of every alert this class starts.
     */
    private val sosHandler = SOSHandler()

    /**
     * Its state, not a preference, decides whether NETWORK_LOSS counts as already enabled.
     */
    private val networkLossHandler = NetworkLossHandler()

    // The allowed trigger modes throughout all the alert rules
    internal val allowedTriggerModeList: MutableSet<TriggerMode> = LinkedHashSet()

    // The trigger modes specified as alwaysOn in the current alert rule
    internal val alwaysOnTriggerModeList: MutableSet<TriggerMode> = LinkedHashSet()

    // The allowed trigger modes throughout all the alert rules that are allowed on the main activity
    private val mainActivityTriggerModes: MutableList<TriggerMode> = ArrayList()

    /**
     * Last power state seen by powerConnected(); checkAlertRuleTriggerModes reads it so alwaysOn
     * modes are not enabled while charging.
     */
    private var powerConnected = false
    /**
     * Modes switched off because of charging, kept so they can be re-enabled when power is
     * removed. Both powerConnected(true) and checkAlertRuleTriggerModes add to it; only
     * powerConnected(false) empties it.
     */
    private val triggerModesDisabledWhenPowerConnected: MutableSet<TriggerMode> = LinkedHashSet()

    /**
     * Plays the pre-alert sound in test mode; the null check in playBeep guards its nullable type.
     */
    private val beepPlayer: SoundPlayer? = SoundPlayer(VeldaLiaAppContext.getContext())

    // true if the manager is started
    private var started = false

    // true if test mode is active
    private var testMode = false

    /**
     * Re-reads the panic button mode after any panic button preference is written in
     * enableTriggerMode.
     */
    private val panicButtonHandler: PanicButtonHandler = PanicButtonHandler()

    // immobility handler for both phone and panic button trigger modes
    private val motionHandler = MotionHandler()

    /**
     * Its state, not a preference, decides whether HEART_RATE counts as already enabled.
     */
    private val heartRateHandler = HeartRateHandler()

    /**
     * Aggregates all the trigger modes from all the alert rules of the device and activate it at least if one has been activated in one alert rule
     *
     * @param currentAlertRuleId the current alert rule
     */
    private fun aggregateTriggerModesFromRules(currentAlertRuleId: AttrObjectId?): ArrayList<TriggerModeRule> {
        // Merges rules with OR for enabled and showOnMainActivity across all rules, but takes
        // alwaysOn only from the current rule. Example: key X disabled in rule A, enabled in rule
        // B, alwaysOn only in A while B is current, gives enabled true and alwaysOn false. The
        // result's order follows the HashMap and is not stable.
        VeldaLiaLog.i("Aggregating trigger modes from all rules")
        val triggerModeTable: MutableMap<String, TriggerModeRule> = HashMap()
        for (attrObjectId in securityRulesHandler.getAlertRuleIdList()) {
            VeldaLiaLog.i("- rule id: " + attrObjectId.objectDbId() + " " + if (attrObjectId == currentAlertRuleId) " (CURRENT)" else "")
            val triggerModeRules =
                securityRulesHandler.getTriggerModesFromAlertRuleObjectId(attrObjectId)
            for (triggerModeRule in triggerModeRules) {
                VeldaLiaLog.i("- $triggerModeRule")
                // The first rule that mentions a key provides a copy with alwaysOn reset. The copy
                // keeps the original rules unchanged and stops alwaysOn from a non-current rule
                // carrying over.
                if (!triggerModeTable.containsKey(triggerModeRule.key)) {
                    triggerModeTable[triggerModeRule.key] = triggerModeRule.copy().apply {
                        alwaysOn = false
                    }
                }
                val t = triggerModeTable[triggerModeRule.key]
                if (t != null) {
                    if (triggerModeRule.enabled) {
                        t.enabled = true
                    }
                    if (triggerModeRule.showOnMainActivity) {
                        t.showOnMainActivity = true
                    }
                    // alwaysOn is never cleared here, so one current-rule entry marking it is
                    // enough.
                    if (attrObjectId == currentAlertRuleId) {
                        if (triggerModeRule.alwaysOn) {
                            t.alwaysOn = true
                        }
                    }
                }
            }
        }
        VeldaLiaLog.d("Trigger modes after aggregation: ")
        for (triggerModeRule in triggerModeTable.values) {
            VeldaLiaLog.d("- $triggerModeRule")
        }
        return ArrayList(triggerModeTable.values)
    }

    /**
     * Derives the heart rate detector state only from the HEART_RATE preference. That preference
     * must therefore be written before this is called, as enableTriggerMode does.
     */
    private fun checkHeartRateService() {
        VeldaLiaLog.d("checkHeartRateService")
        val hasHeartRateTriggerModeEnabled = isTriggerModeEnabled(TriggerMode.HEART_RATE)
        VeldaLiaLog.w("hasHeartRateTriggerModeEnabled = $hasHeartRateTriggerModeEnabled")
        if (hasHeartRateTriggerModeEnabled) {
            heartRateHandler.activateTriggerMode()
        } else {
            heartRateHandler.deactivateTriggerMode()
        }
    }

    /**
     * Only one motion detector mode is active at a time, chosen by priority: combined phone and
     * panic button first (2), then panic button alone (3), then phone (1). Example:
     * PHONE_IMMOBILITY and PANIC_BUTTON_IMMOBILITY both enabled gives mode 3. motionStartAlert
     * maps the same three values back to trigger modes.
     */
    private fun checkImmobility() {
        if (isTriggerModeEnabled(TriggerMode.PANIC_BUTTON_IMMOBILITY) || isTriggerModeEnabled(
                TriggerMode.PHONE_IMMOBILITY
            ) || isTriggerModeEnabled(TriggerMode.PHONE_AND_PANIC_BUTTON_IMMOBILITY)
        ) {
            if (isTriggerModeEnabled(TriggerMode.PHONE_AND_PANIC_BUTTON_IMMOBILITY)) {
                motionHandler.activateMotionDetector(2.toByte())
            } else if (isTriggerModeEnabled(TriggerMode.PANIC_BUTTON_IMMOBILITY)) {
                motionHandler.activateMotionDetector(3.toByte())
            } else if (isTriggerModeEnabled(TriggerMode.PHONE_IMMOBILITY)) {
                motionHandler.activateMotionDetector(1.toByte())
            }
        } else {
            motionHandler.deactivateMotionDetector()
        }
    }

    /**
     * The order matters. Callbacks are registered first so rule and state changes are not missed.
     * checkAlertRuleTriggerModes fills allowedTriggerModeList before start(false) uses it to sync
     * each mode's handler.
     */
    private fun init() {
        systemStateHandler.registerHandler()
        systemStateHandler.mapCallbackInterface(this)
        securityRulesHandler.registerHandler()
        securityRulesHandler.mapCallbackInterface(this)
        localEventHandler.registerHandler()
        localEventHandler.mapCallbackInterface(this)

        if (AppConfiguration.canUsePanicButtonManager()) {
            // A failure while setting up the panic button is only logged, so initialization
            // continues without it.
            try {
                panicButtonHandler.enableOrDisableMode()
            } catch (e: Exception) {
                VeldaLiaLog.e("No Bluetooth Manager found")
            }
        }

        // Get all trigger modes from current alert rule
        checkAlertRuleTriggerModes()

        // Restore a scheduled alert if needed
        ScheduledAlertManager.restoreScheduledAlertIfNeeded()

        // Finally start the SOSTriggerManager
        start(false)
    }

    /**
     * Test-mode only; outside test mode every event log call ends here with nothing sent.
     */
    private fun notifyEventLog(type: Byte, details: String?) {
        if (testMode) {
            val event = SOSTriggerEventLog(type, details)
            notify(SOSTriggerHandler.SOSTriggerEvent.LOG, event, 0, 0)
        }
    }

    /**
     * Completable.complete() emits completion at once; observeOn moves the doOnComplete body onto
     * the Android main thread before the sound plays.
     */
    @SuppressLint("CheckResult")
    private fun playBeep() {
        // The beep is played on the main thread.
        Completable.complete().observeOn(
            AndroidSchedulers.mainThread()
        ).doOnComplete {
            if (beepPlayer != null) {
                beepPlayer.playSound(R.raw.pre_alert)
            }

        }.subscribe(SimpleCompletableObserver())
    }

    /**
     * The screen receiver is shared by ON_OFF and the panic button and connected shoe modes.
     * Disabling one of those must not remove it while ON_OFF is still on, so unregistering depends
     * on the ON_OFF preference. Enabling always registers it.
     */
    private fun registerScreenOnOffReceiver(enable: Boolean) {
        val context = VeldaLiaAppContext.getContext()
        if (context != null) {
            if (enable) {
                ScreenOnOffReceiver.register(context)
            } else if (!isTriggerModeEnabled(TriggerMode.ON_OFF)) {
                ScreenOnOffReceiver.unregister(context)
            }
        }
    }

    /**
     * Neither screen-on nor screen-off is filtered here; each calls this while ON_OFF is enabled.
     */
    @SuppressLint("MissingPermission")
    private fun screenOnOffSOS() {
        val context = VeldaLiaAppContext.getContext()
        if (context != null) {
            // If phone permission is granted, we don't trigger SOS during a call
            if (PermissionUtils.isPhonePermissionGranted(context)) {
                val manager = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
                if (!manager.isInCall) { // We trigger SOS if not in call
                    onTriggerModeStartAlertEvent(AppConfiguration.isOnOffTriggerMode())
                }
            } else {
                onTriggerModeStartAlertEvent(AppConfiguration.isOnOffTriggerMode())
            }
        }
    }

    /**
     * This function is called when the user has just enabled or disabled a trigger mode
     *
     * @param triggerMode the trigger mode which has been enabled or disabled
     * @param enable if the trigger mode has been enabled or disabled
     */
    private fun sendTrackingTriggerModeStatus(triggerMode: TriggerMode, enable: Boolean) {
        VeldaLiaLog.d("sendTrackingTriggerModeStatus $triggerMode $enable")
        val msg = MsgTrackingReq2()

        // Update date/time of check
        msg.dateTime = Date().time

        // get current alert rule id
        val currentRuleId = securityRulesHandler.getCurrentAlertRuleId()
        // 0 is sent when no current alert rule is known.
        msg.alertRuleId = currentRuleId?.objectDbId() ?: 0

        // Update tracking data
        val trackingData: AttrTrackingData = if (enable) {
            val attr = AttrTrackingTriggerModeEnabled()
            attr.triggerMode = triggerMode
            attr
        } else {
            val attr = AttrTrackingTriggerModeDisabled()
            attr.triggerMode = triggerMode
            attr
        }
        msg.trackingData = trackingData

        // Send message
        gatewayClientHandler.sendMessage(msg)
    }

    /**
     * Rebuilds the three mode collections from scratch from the aggregated rules. It then makes
     * the stored preferences match. Modes the rules disable are force-disabled. alwaysOn modes are
     * enabled unless charging blocks them or private life is on. Any remaining enabled mode
     * outside the allowed list is switched off. Called on init, on current rule change and when
     * rules become ready.
     */
    fun checkAlertRuleTriggerModes() {
        // Clear allowed trigger modes and fill it with the trigger modes set in the alert rules
        mainActivityTriggerModes.clear()
        allowedTriggerModeList.clear()
        alwaysOnTriggerModeList.clear()
        val currentRule = securityRulesHandler.getCurrentAlertRuleId()
        VeldaLiaLog.i("Checking trigger mode rules. Current alert rule: ${currentRule?.objectDbId()}")
        val rules = aggregateTriggerModesFromRules(currentRule)

        // Add hardware sos button trigger mode
        if (DeviceUtils.hasHardwareSosButton()) {
            val hardwareSosButtonKey =
                TriggerMode.HARDWARE_SOS_BUTTON.triggerModeToPreferenceKey() ?: ""
            val hardwareSosButtonMode = TriggerModeRule(hardwareSosButtonKey)
            rules.add(hardwareSosButtonMode)
        }

        // Iterate through all the aggregated trigger modes of the alert rules
        for (r in rules) {
            // Keys with no matching TriggerMode are skipped entirely.
            val t = TriggerMode.triggerModeStringToTriggerMode(r.key)
            if (t != null) {
                // A mode is added to the allowed list before its alwaysOn enable below, which lets
                // enableTriggerMode pass its allowed-list check.
                if (r.enabled) {
                    allowedTriggerModeList.add(t)
                    if (r.alwaysOn) {
                        alwaysOnTriggerModeList.add(t)
                    }
                    if (r.showOnMainActivity) {
                        mainActivityTriggerModes.add(t)
                    }
                }
                val triggerModeKey = t.triggerModeToPreferenceKey()
                if (triggerModeKey != null) {
                    val isEnabledByUser =
                        VeldaLiaSettingsProxy.readBooleanPref(triggerModeKey, false)
                    // If trigger mode is disabled in the alert rule but enable by user in settings
                    if (!r.enabled && isEnabledByUser) {
                        VeldaLiaLog.i("Disabling trigger mode $t because it is not authorized in the alert rule")
                        // We force the disabling even if TriggerMode is specified as "AlwaysOn".
                        enableTriggerMode(t, false, true)
                    }
                    // If trigger mode is enabled and "alwaysOn" in the alert rule
                    if (r.alwaysOn) {
                        if (t.disableWhenPowerConnected() && powerConnected) {
                            VeldaLiaLog.i("Not Enabling trigger mode $t because mode must be disabled when phone power is connected, even if it is specified as alwaysOn in the alert rule")
                            // Recording the mode lets powerConnected(false) enable it once
                            // charging stops.
                            triggerModesDisabledWhenPowerConnected.add(t)
                            healthHandler.raiseIssue(HealthIssueKey.TRIGGER_MODES_DEACTIVATION_WHEN_CHARGING)
                        } else {
                            if (VeldaLiaSettingsProxy.privateLifeOn()) {
                                VeldaLiaLog.i("Not Enabling trigger mode $t because user is in OFF mode")
                            } else {
                                // We enable it in settings
                                VeldaLiaLog.i("Enabling trigger mode $t because it is specified as alwaysOn in the alert rule")
                                enableTriggerMode(t, true)
                            }
                        }

                    }
                }
            }
        }

        // Disable the trigger modes which are not allowed by this alert rule
        for (t in TriggerMode.values()) {
            if (!allowedTriggerModeList.contains(t)) {
                if (isTriggerModeEnabled(t)) {
                    // We force the disabling even if TriggerMode is specified as "AlwaysOn" in another AlertRule.
                    enableTriggerMode(t, false, true)
                }
            }
        }

        // notify UI
        notify(SOSTriggerHandler.SOSTriggerEvent.TRIGGER_MODES_UPDATE, null, 0, 0)
    }

    /**
     * Reads the JSON list of preference keys stored by onSystemStatusChanged when the system
     * disconnected. An empty, missing or unparsable value gives an empty list. Only the eight
     * modes listed below are recognized, and any other key, such as heart rate or network loss, is
     * silently dropped.
     */
    fun deactivatedTriggerModes(): List<TriggerMode> {
        val json = VeldaLiaSettingsProxy.activatedTriggerModes()
        VeldaLiaLog.d("Trying to parse json as a list of objects : $json")
        val keys: List<String>? = if (!json.isNullOrEmpty()) {
            try {
                VeldaLiaJson.moshi.adapter<List<String>>(
                    Types.newParameterizedType(List::class.java, String::class.java)
                ).fromJson(json)
            } catch (e: Exception) {
                // A parse failure is reported and then treated like an absent list.
                VeldaLiaLog.e("Can't convert json to list of object", e)
                VeldaLiaJson.sendJsonParsingError(e, json)
                null
            }
        } else {
            null
        }
        val array: Array<String>? = keys?.toTypedArray()
        val list = arrayListOf<TriggerMode>()
        array?.forEach { key ->
            when (key) {
                TriggerMode.PHONE_IMMOBILITY.triggerModeToPreferenceKey() -> list.add(
                    TriggerMode.PHONE_IMMOBILITY
                )

                TriggerMode.PANIC_BUTTON_IMMOBILITY.triggerModeToPreferenceKey() -> list.add(
                    TriggerMode.PANIC_BUTTON_IMMOBILITY
                )

                TriggerMode.PHONE_AND_PANIC_BUTTON_IMMOBILITY.triggerModeToPreferenceKey() -> list.add(
                    TriggerMode.PHONE_AND_PANIC_BUTTON_IMMOBILITY
                )

                TriggerMode.PANIC_BUTTON_PRESS.triggerModeToPreferenceKey() -> list.add(
                    TriggerMode.PANIC_BUTTON_PRESS
                )

                TriggerMode.PANIC_BUTTON_FALL.triggerModeToPreferenceKey() -> list.add(
                    TriggerMode.PANIC_BUTTON_FALL
                )

                TriggerMode.PHONE_VERTICALITY_LOSS.triggerModeToPreferenceKey() -> list.add(
                    TriggerMode.PHONE_VERTICALITY_LOSS
                )

                TriggerMode.LOCK_SCREEN.triggerModeToPreferenceKey() -> list.add(TriggerMode.LOCK_SCREEN)
                TriggerMode.ON_OFF.triggerModeToPreferenceKey() -> list.add(TriggerMode.ON_OFF)
            }
        }
        return list
    }

    /**
     * This function is called if the user changes the value of a trigger mode in the app.<br></br>
     * According to the alert rules, the trigger mode can be allowed or forbidden.<br></br>
     * According to the "trigger mode to enable" state, that is the status we want the trigger mode to have, and its old state, we return a
     * specific status code
     *
     * @param triggerMode the trigger mode to change
     * @param enable the enabling state, to say if we want to enable or disable the trigger mode
     * @param forceDisable to disable the trigger mode even if it is specified as alwaysOn in the alert rule
     * @return a status code, for more details see returned values
     */
    fun enableTriggerMode(
        triggerMode: TriggerMode,
        enable: Boolean,
        forceDisable: Boolean = false
    ): Int {
        VeldaLiaLog.i("Setting trigger mode $triggerMode to ${if (enable) "enabled" else "disabled"}")
        // For these four modes the current state comes from their handler rather than the
        // preference. A stale preference therefore cannot hide a change, and start() depends on
        // this to resync them.
        val oldState = when (triggerMode) {
            TriggerMode.HEART_RATE -> heartRateHandler.state != HeartRateState.OFF
            TriggerMode.PHONE_IMMOBILITY -> motionHandler.status != MotionState.OFF
            TriggerMode.NETWORK_LOSS -> networkLossHandler.state != NetworkLossManager.NetworkLossState.OFF
            TriggerMode.PHONE_VERTICALITY_LOSS -> verticalityLossHandler.status != VerticalityState.OFF
            else -> {
                var result = false
                val triggerModeKey = triggerMode.triggerModeToPreferenceKey()
                if (triggerModeKey != null) {
                    result =
                        VeldaLiaSettingsProxy.readBooleanPref(triggerModeKey, false)
                }
                result
            }
        }
        // If the old value is the wanted state - No change.
        if (oldState == enable) {
            return 0
        }
        // If we want to enable the trigger mode and the mode is not allowed by the alert rule
        if (enable && !allowedTriggerModeList.contains(triggerMode)) {
            VeldaLiaLog.w("Refusing to enable mode $triggerMode because it is not authorized in the alert rule")
            return 1
        }
        // If we want to disable the trigger mode and the mode is forced enable by the alert rule
        if (!enable && !forceDisable && alwaysOnTriggerModeList.contains(triggerMode)) {
            VeldaLiaLog.w("Refusing to disable mode $triggerMode because it is specified as alwaysOn in the alert rule")
            return 2
        }

        when (triggerMode) {
            TriggerMode.HEART_RATE -> {
                VeldaLiaLog.d("enabled HeartRate")
                // Each branch writes the preference before running code that reads it back, such
                // as checkHeartRateService, checkImmobility and registerScreenOnOffReceiver.
                // Reversing that order would act on the old value.
                VeldaLiaSettingsProxy.writeBooleanPref(
                    triggerMode.triggerModeToPreferenceKey(), enable
                )
                checkHeartRateService()
            }

            TriggerMode.PHONE_IMMOBILITY -> {
                VeldaLiaSettingsProxy.writeBooleanPref(
                    triggerMode.triggerModeToPreferenceKey(), enable
                )
                checkImmobility()
            }

            // No preference is written for NETWORK_LOSS; the handler alone holds its state.
            TriggerMode.NETWORK_LOSS -> {
                if (enable) {
                    networkLossHandler?.activateTriggerMode()
                } else {
                    networkLossHandler?.deactivateTriggerMode()
                }
            }

            TriggerMode.PHONE_VERTICALITY_LOSS -> {
                VeldaLiaSettingsProxy.writeBooleanPref(
                    triggerMode.triggerModeToPreferenceKey(), enable
                )
                if (enable) {
                    // Registration and callback binding come before activation, and deactivation
                    // comes before deregistration, so no state change arrives without a listener.
                    verticalityLossHandler.registerHandler()
                    verticalityLossHandler.mapCallbackInterface(this)
                    verticalityLossHandler.activateVerticalityLossDetector()
                } else {
                    verticalityLossHandler.deactivateVerticalityLossDetector()
                    verticalityLossHandler.deregisterHandler()
                }
            }

            TriggerMode.LOCK_SCREEN -> {
                VeldaLiaSettingsProxy.writeBooleanPref(
                    triggerMode.triggerModeToPreferenceKey(), enable
                )
            }

            TriggerMode.HARDWARE_SOS_BUTTON -> {
                VeldaLiaSettingsProxy.writeBooleanPref(
                    triggerMode.triggerModeToPreferenceKey(), enable
                )
                val context = VeldaLiaAppContext.getContext()
                if (context != null) {
                    if (enable) {
                        FunctionKeyCrossCallReceiver.register(context)
                    } else {
                        FunctionKeyCrossCallReceiver.unregister(context)
                    }
                }
            }

            TriggerMode.ON_OFF -> {
                VeldaLiaSettingsProxy.writeBooleanPref(
                    triggerMode.triggerModeToPreferenceKey(), enable
                )
                registerScreenOnOffReceiver(enable)
            }

            TriggerMode.PANIC_BUTTON_PRESS, TriggerMode.PANIC_BUTTON_FALL -> {

                panicButtonHandler?.let {
                    VeldaLiaSettingsProxy.writeBooleanPref(
                        triggerMode.triggerModeToPreferenceKey(), enable
                    )
                    it.enableOrDisableMode()
                    registerScreenOnOffReceiver(enable)
                    checkImmobility()
                }
            }

            TriggerMode.PANIC_BUTTON_IMMOBILITY, TriggerMode.PHONE_AND_PANIC_BUTTON_IMMOBILITY -> {
                panicButtonHandler?.let {
                    VeldaLiaSettingsProxy.writeBooleanPref(
                        triggerMode.triggerModeToPreferenceKey(), enable
                    )
                    it.enableOrDisableMode()
                    registerScreenOnOffReceiver(enable)
                    checkImmobility()
                }
            }

            TriggerMode.CONNECTED_SHOE_FALL -> {

                VeldaLiaSettingsProxy.writeBooleanPref(
                    triggerMode.triggerModeToPreferenceKey(), enable
                )
                paradeHandler.enableOrDisableMode()
                registerScreenOnOffReceiver(enable)
            }

            else -> {
                VeldaLiaLog.e("Error: could not find trigger mode $triggerMode")
                return 3
            }
        }
        notify(SOSTriggerHandler.SOSTriggerEvent.ACTIVATION_CHANGED, triggerMode, 0, 0);
        // NETWORK_LOSS changes are announced to the UI but never reported to the gateway.
        if (triggerMode != TriggerMode.NETWORK_LOSS) { // do not send this message for network loss trigger mode
            sendTrackingTriggerModeStatus(triggerMode, enable)
        }
        VeldaLiaLog.i("Successfully set trigger mode $triggerMode to ${if (enable) "enabled" else "disabled"}")
        return 0
    }

    /**
     * Returns a snapshot copy, so later rule changes do not show up in it.
     */
    fun getAllowedTriggerModeList(): Set<TriggerMode> =
        allowedTriggerModeList.toSet()

    /**
     * Returns the live internal set under a read-only type, so it reflects later rule changes and
     * setAlwaysOn calls.
     */
    fun getAlwaysOnTriggerModeList(): Set<TriggerMode> =
        alwaysOnTriggerModeList

    /**
     * Looks only in the current rule, not the aggregate, and matches by preference key. A missing
     * rule, a missing entry, or a value of 0 falls back to 45. Example: 30 gives 30, 0 gives 45.
     */
    fun getTriggerModeMonitoringPreAlertTime(mode: TriggerMode): Int {
        val preAlertTime =
            securityRulesHandler.getCurrentAlertRule()?.triggerModeRuleList?.find { r: TriggerModeRule ->
                r.key == mode.triggerModeToPreferenceKey()
            }?.monitoringPreAlertTime
        return if (preAlertTime == null || preAlertTime == 0) DEFAULT_MONITORING_PRE_ALERT_TIME else preAlertTime
    }

    /**
     * Same lookup as the monitoring variant, but reads preAlertTime; 0 or absent also gives 45.
     */
    fun getTriggerModePreAlertTime(mode: TriggerMode): Int {
        val preAlertTime =
            securityRulesHandler.getCurrentAlertRule()?.triggerModeRuleList?.find { r: TriggerModeRule ->
                r.key == mode.triggerModeToPreferenceKey()
            }?.preAlertTime
        return if (preAlertTime == null || preAlertTime == 0) DEFAULT_PRE_ALERT_TIME else preAlertTime
    }

    val isStarted: Boolean
        get() = started

    val isTestModeActive: Boolean
        get() = testMode

    /**
     * Reads only the stored preference; a mode without a preference key is reported as disabled.
     * For handler-backed modes this can differ from the state enableTriggerMode compares against.
     */
    fun isTriggerModeEnabled(triggerMode: TriggerMode): Boolean {
        var result = false
        val triggerModeKey = triggerMode.triggerModeToPreferenceKey()
        if (triggerModeKey != null) {
            result = VeldaLiaSettingsProxy.readBooleanPref(triggerModeKey, false)
        }
        return result
    }

    /**
     * With custom trigger modes the app configuration decides; otherwise only modes that some rule
     * marks enabled and showOnMainActivity appear.
     */
    fun isTriggerModeOnMainActivity(mode: TriggerMode?) =
        AppConfiguration.run {
            if (canUseCustomTriggerModes()) {
                isModeOnMainActivity(mode)
            } else {
                mainActivityTriggerModes.contains(mode)
            }
        }

    fun motionEventLog(
        motionState: String,
        sensorType: String,
        xValue: Float,
        yValue: Float,
        zValue: Float,
        percent: Double
    ) {
        // Test mode formats phone accelerometer values to three decimals and the ratio as a
        // percentage with one decimal. Example: x 0.1 and percent 0.4567 give "0.100" and "45.7%".
        if (testMode) {
            val df3: NumberFormat = DecimalFormat("0.000")
            val df1: NumberFormat = DecimalFormat("0.0")
            if (sensorType == "PhoneAccel") {
                val strX = df3.format(xValue)
                val strY = df3.format(yValue)
                val strZ = df3.format(zValue)
                val ratioScore = df1.format(percent * 100)
                notifyEventLog(
                    25,
                    "Motion - $motionState - $sensorType ($strX, $strY, $strZ) $ratioScore%"
                )
                // The phone angle is added only for this motion state.
                if (motionState == "PHNDESKSUSP") {
                    notifyEventLog(25, "Horizontal angle : ${motionHandler?.phoneAngle}")
                }
            } else {
                notifyEventLog(25, "Motion - $motionState - $sensorType")
            }
        } else {
            if (motionState == "PHNMON") {
                notifyEventLog(22, "Recherche d'immobilit\u00e9 tel")
            } else if (motionState == "PHNSUSP" || motionState == "PBSUSP") {
                notifyEventLog(22, "Suspicion d'immobilit\u00e9")
            } else if (motionState == "PBMON") {
                notifyEventLog(22, "Recherche d'immobilit\u00e9 bracelet")
            } else if (motionState == "IMMO") {
                notifyEventLog(22, "Immobilit\u00e9 d\u00e9tect\u00e9e")
            }
        }
    }

    /**
     * Inverse of checkImmobility's detector codes. 1 uses the app-configured immobility mode, 3
     * the panic button, 2 the combined mode; any other value starts nothing.
     */
    fun motionStartAlert(mode: Byte) {
        if (mode == 1.toByte()) {
            AppConfiguration.run {
                this@SOSTriggerManager.onTriggerModeStartAlertEvent(getImmobilityTriggerMode())
            }
        } else if (mode == 3.toByte()) {
            onTriggerModeStartAlertEvent(TriggerMode.PANIC_BUTTON_IMMOBILITY)
        } else if (mode == 2.toByte()) {
            onTriggerModeStartAlertEvent(TriggerMode.PHONE_AND_PANIC_BUTTON_IMMOBILITY)
        }
    }

    /**
     * Logs under the immobility state changed code 26, with the state text appended.
     */
    fun motionStateChangedLog(state: String) {
        notifyTriggerEventLog(26, state)
    }

    // Maps a test mode event code to its description before logging it
    fun notifyTriggerEventLog(event: Byte, additionalInfo: String? = null) {
        val description: String
        if (event == 36.toByte()) {
            description = "Hardware button clicked"
        } else if (event == 32.toByte()) {
            description = "Hardware button alert"
        } else if (event == 33.toByte()) {
            description = "Function Key CrossCall pressed"
        } else if (event == 30.toByte()) {
            // Reads the verticality status when the log is built, not when the event happened.
            description =
                "Verticality Loss State Changed : " + verticalityLossHandler?.status
        } else if (event == 17.toByte()) {
            description = "Panic Button Event"
        } else if (event == 31.toByte()) {
            description = "SOS notification Button Clicked"
        } else if (event == 35.toByte()) {
            description = "Parade fall detected"
        } else if (event == 26.toByte()) {
            description = "Immobility State Changed"
        } else if (event == 27.toByte()) {
            description = "Immobility Alert"
        } else if (event == 16.toByte()) {
            description = "Power Button Pressed Four Times"
        } else if (event == 20.toByte()) {
            description = "Panic button released"
        } else if (event == 19.toByte()) {
            description = "Panic button pressed"
        } else if (event == 21.toByte()) {
            description = "Panic button fall"
        } else if (event == 22.toByte()) {
            description = "Panic button immobility"
        } else if (event == 24.toByte()) {
            description = "Panic button - Unknown event"
        } else if (event == 18.toByte()) {
            description = "Panic button alert"
        } else if (event == 2.toByte()) {
            description = "Screen On"
        } else if (event == 1.toByte()) {
            description = "Screen Off"
        } else {
            description = "Unknown event"
        }
        notifyEventLog(event, if (additionalInfo != null) "$description - $additionalInfo" else description)
    }

    /**
     * The new rule id is ignored; everything is recomputed from the rules handler.
     */
    override fun onCurrentAlertRuleChanged(currentAlertRuleId: Int) {
        checkAlertRuleTriggerModes()
    }

    /**
     * Only SOS_REQUESTED events with a trigger mode start an alert. These skip the test-mode and
     * preference checks used by onTriggerModeStartAlertEvent.
     */
    override fun onEventNotification(event: Event) {
        if (event.type == Event.EventType.SOS_REQUESTED) {
            event.alertRequestedTriggerMode?.let {
                startSOS(it, AlertInteractionMode.FULL)
            }
        }
    }

    /**
     * The hardware button preference is checked here, because onTriggerModeStartAlertEvent lets
     * this mode through without that check.
     */
    fun onFunctionKeyCrossCallSOS() {
        val triggerMode = TriggerMode.HARDWARE_SOS_BUTTON
        if (isTriggerModeEnabled(triggerMode)) {
            onTriggerModeStartAlertEvent(triggerMode)
        }
    }

    /**
     * Disables without forcing, so automatic modes that the current rule marks alwaysOn get status
     * 2 and stay on. Becoming protected again enables nothing here.
     */
    override fun onProtectionStatusChanged(isProtected: Boolean) {
        TriggerMode.values().forEach { triggerMode ->
            // if we receive a Deactivate notification, then we deactivate all Automatic trigger modes
            if (!isProtected && triggerMode.isAutomaticMode) {
                enableTriggerMode(triggerMode, false)
            }
        }
    }

    /**
     * The ON_OFF mode fires on both screen off and screen on, as onScreenOn calls the same path.
     */
    fun onScreenOff() {
        if (isTriggerModeEnabled(TriggerMode.ON_OFF)) {
            screenOnOffSOS()
        }
        if (isTriggerModeEnabled(TriggerMode.CONNECTED_SHOE_FALL) || isTriggerModeEnabled(
                TriggerMode.CONNECTED_SHOE_IMMOBILITY
            )
        ) {
            bluetoothHandler.screenIsOff()
        }
    }

    fun onScreenOn() {
        if (isTriggerModeEnabled(TriggerMode.ON_OFF)) {
            screenOnOffSOS()
        }
    }

    override fun onSecurityStatusChanged(newState: SecurityRulesManager.State) {
        // When the Alert Rules are ready
        if (newState == SecurityRulesManager.State.SECURITY_RULE_STATE_READY) {
            // Check that the current Alert Rule trigger modes are up to date
            checkAlertRuleTriggerModes()
        }
    }

    /**
     * On disconnect, each allowed and enabled mode with a non-blank key is recorded and then
     * force-disabled, and the recorded list is saved as JSON for restartDeactivatedTriggerModes.
     * Any other state starts the manager if it is not running. Only Ready restores the saved
     * modes.
     */
    override fun onSystemStatusChanged(systemState: SystemState?) {
        if (systemState == SystemState.Disconnected && started) {
            VeldaLiaLog.i("onSystemStatusChanged with OFF state : terminate")
            // Keys are collected before enableTriggerMode clears their preferences, because
            // isTriggerModeEnabled would then report false.
            val deactivatedTriggerModesList = ArrayList<String>()
            allowedTriggerModeList.forEach { triggerMode ->
                val triggerModeKey = triggerMode.triggerModeToPreferenceKey()
                if (triggerModeKey != null) {
                    if (!triggerModeKey.isBlank()) {
                        if (isTriggerModeEnabled(triggerMode)) {
                            deactivatedTriggerModesList.add(triggerModeKey)
                            enableTriggerMode(triggerMode, false, true)
                        }
                    }
                }
            }
            // If serialization fails, null is stored instead of the list.
            val deactivatedTriggerModesJson: String? = try {
                VeldaLiaJson.moshi.adapter(List::class.java).toJson(deactivatedTriggerModesList)
            } catch (e: Exception) {
                println(e.message)
                VeldaLiaLog.e("Can't convert object to json", e)
                null
            }
            VeldaLiaSettingsProxy.activatedTriggerModes(deactivatedTriggerModesJson)
        } else {
            // start() itself returns early while the system state is Disconnected, so this can be
            // a no-op.
            if (!started) {
                VeldaLiaLog.i("onSystemStatusChanged with not OFF state : start SOSTriggerManager if needed")
                start(testMode)
            }
            if (systemState == SystemState.Ready) restartDeactivatedTriggerModes()
        }
    }

    /**
     * In test mode nothing is sent. The mode is mapped to a log code (unlisted modes become -1,
     * logged as "Unknown event") and a beep is played. Otherwise an alert starts only if the
     * mode's preference is on, except for the hardware SOS button, which always passes.
     */
    fun onTriggerModeStartAlertEvent(triggerMode: TriggerMode) {
        // If testMode
        if (testMode) {
            val event = when (triggerMode) {
                TriggerMode.PHONE_IMMOBILITY, TriggerMode.PANIC_BUTTON_IMMOBILITY, TriggerMode.PHONE_AND_PANIC_BUTTON_IMMOBILITY, TriggerMode.WATCH_IMMOBILITY -> 27
                TriggerMode.PHONE_VERTICALITY_LOSS -> 30
                TriggerMode.LOCK_SCREEN -> 31
                TriggerMode.HARDWARE_SOS_BUTTON -> 32
                TriggerMode.ON_OFF, TriggerMode.WATCH_ON_OFF -> 16
                TriggerMode.PANIC_BUTTON_PRESS -> 18
                TriggerMode.PANIC_BUTTON_FALL -> 21
                TriggerMode.CONNECTED_SHOE_FALL -> 35
                else -> -1
            }
            notifyTriggerEventLog(event.toByte())
            playBeep()
        } else {
            // if not test mode : send SOS
            if (isTriggerModeEnabled(triggerMode) || triggerMode == TriggerMode.HARDWARE_SOS_BUTTON) {
                startSOS(triggerMode.value, AlertInteractionMode.FULL)
            }
        }
    }

    /**
     * Logs only in test mode, and only for MONITORING (code 28) and SUSPICION (code 29). The angle
     * is rounded to a whole number, e.g. 37.6 gives "38°".
     */
    override fun onVerticalityStateChanged() {
        if (testMode) { // If test mode, compute angle
            val df = DecimalFormat("#")
            df.maximumFractionDigits = 0
            if (verticalityLossHandler.status == VerticalityState.MONITORING) {
                val newState = verticalityLossHandler.status.toString()
                val angle = df.format(verticalityLossHandler.phoneAngle)
                notifyEventLog(28, "$newState - Angle : $angle°")
            } else if (verticalityLossHandler.status == VerticalityState.SUSPICION) {
                val newState = verticalityLossHandler.status.toString()
                val angle = df.format(verticalityLossHandler.phoneAngle)
                notifyEventLog(29, "$newState - Angle : $angle°")
            }
        }
    }

    /**
     * Only FALL and BUTTON_PRESS start an alert; other panic button events are ignored here.
     */
    fun panicButtonEvent(type: PanicButtonEvents) {
        if (type == PanicButtonEvents.FALL) {
            onTriggerModeStartAlertEvent(TriggerMode.PANIC_BUTTON_FALL)
        } else if (type == PanicButtonEvents.BUTTON_PRESS) {
            onTriggerModeStartAlertEvent(TriggerMode.PANIC_BUTTON_PRESS)
        }
    }

    /**
     * Acts only on a change. Plugging in force-disables each enabled mode that must be off while
     * charging and records it; unplugging re-enables the recorded modes. Example: VERTICALITY
     * disabled on connect is enabled on disconnect, unless the rules no longer allow it (status
     * 1).
     */
    fun powerConnected(connected: Boolean) {
        VeldaLiaLog.d("Power connected : $connected")
        if (powerConnected != connected) {
            VeldaLiaLog.i("Power connected updated with value : $connected")
            powerConnected = connected
            if (connected) {
                for (triggerMode in TriggerMode.values()) {
                    if (triggerMode.disableWhenPowerConnected()) {
                        // Modes already recorded, for example by checkAlertRuleTriggerModes, are
                        // not disabled again.
                        if (isTriggerModeEnabled(triggerMode) && !triggerModesDisabledWhenPowerConnected.contains(
                                triggerMode
                            )
                        ) {
                            enableTriggerMode(
                                triggerMode,
                                false,
                                true
                            ) // Disable even if required in an alert rule
                            triggerModesDisabledWhenPowerConnected.add(triggerMode)
                        }
                    }
                }
                if (triggerModesDisabledWhenPowerConnected.isNotEmpty()) {
                    healthHandler.raiseIssue(HealthIssueKey.TRIGGER_MODES_DEACTIVATION_WHEN_CHARGING)
                }
            } else {
                // Not forced, so enabling still respects the allowed list; the set is cleared
                // either way.
                for (triggerMode in triggerModesDisabledWhenPowerConnected) {
                    enableTriggerMode(
                        triggerMode,
                        true
                    ) // Enable but verify if required by an alert rule
                }
                if (triggerModesDisabledWhenPowerConnected.isNotEmpty()) {
                    healthHandler.clearIssue(HealthIssueKey.TRIGGER_MODES_DEACTIVATION_WHEN_CHARGING)
                    triggerModesDisabledWhenPowerConnected.clear()
                }
            }
        }
    }

    /**
     * Stores an empty JSON list so a later Ready state restores nothing.
     */
    fun resetDeactivatedTriggerModes() {
        VeldaLiaSettingsProxy.activatedTriggerModes("[]")
    }

    /**
     * Cycles each mode whose preference is on, forcing it off and then on, to rebuild its handler
     * or receiver.
     */
    fun restartActivatedTriggerModes() {
        TriggerMode.values().forEach {
            if (isTriggerModeEnabled(it)) {
                restartTriggerMode(it)
            }
        }
    }

    /**
     * Enables each saved mode under the current rules, then clears the saved list so the restore
     * happens only once per disconnect.
     */
    fun restartDeactivatedTriggerModes() {
        deactivatedTriggerModes().forEach {
            // We restart the trigger mode in allowed mode by the user.
            enableTriggerMode(it, true)
        }
        resetDeactivatedTriggerModes()
    }

    /**
     * The first call forces the mode off even if alwaysOn, which clears its preference. The second
     * call re-enables it, but only if it is still allowed.
     */
    fun restartTriggerMode(triggerMode: TriggerMode) {
        enableTriggerMode(triggerMode, false, true)
        enableTriggerMode(triggerMode, true)
    }

    /**
     * Changes only the in-memory set; the next checkAlertRuleTriggerModes rebuilds it from the
     * rules.
     */
    fun setAlwaysOn(mode: TriggerMode, alwaysOn: Boolean) {
        if (alwaysOn) {
            alwaysOnTriggerModeList.add(mode)
        } else {
            alwaysOnTriggerModeList.remove(mode)
        }
    }

    /**
     * The test mode flag is stored even when the Disconnected state makes start return early.
     * started is set only after the screen receiver and the allowed modes have been synced.
     */
    fun start(testMode: Boolean) {
        VeldaLiaLog.d("start testMode: $testMode")
        this.testMode = testMode

        if (systemStateHandler.getSystemState() == SystemState.Disconnected) {
            VeldaLiaLog.i("Ignore start command as we are in OFF state")
            return
        }

        // Register screen off receiver if on_off trigger mode is enabled
        val context = VeldaLiaAppContext.getContext()
        if (context != null) {
            if (isTriggerModeEnabled(TriggerMode.ON_OFF)) {
                ScreenOnOffReceiver.register(context)
            } else {
                ScreenOnOffReceiver.unregister(context)
            }
        }

        // If trigger modes are needed according to alert rule, activate management on them. If not, deactivate them
        allowedTriggerModeList.forEach {
            enableTriggerMode(it, isTriggerModeEnabled(it))
        }

        started = true
    }

    /**
     * Goes straight to the SOS handler, skipping the test-mode and preference checks of
     * onTriggerModeStartAlertEvent.
     */
    fun startHeartRateAlert() {
        VeldaLiaLog.i("startHeartRateAlert")
        sosHandler.startSOS(TriggerMode.HEART_RATE.value, AlertInteractionMode.FULL)
    }

    /**
     * Passes the caller's SOS context id along with the network loss mode; no test-mode check
     * applies.
     */
    fun startNetworkLossAlert(sosContextId: Long) {
        VeldaLiaLog.i("startNetworkLossAlert")
        sosHandler.startSOS(
            sosContextId,
            TriggerMode.NETWORK_LOSS.value,
            AlertInteractionMode.FULL
        )
    }

    /**
     * Common entry for event-driven and trigger-mode alerts; the mode is passed as its byte value.
     */
    fun startSOS(triggerMode: Byte, alertInteractionMode: AlertInteractionMode) {
        VeldaLiaLog.i("startSOS with triggerMode : $triggerMode")
        sosHandler.startSOS(triggerMode, alertInteractionMode)
    }

    /**
     * Builds the alert context from the scheduled alert's context id, area and rule id.
     */
    fun startScheduledAlert(scheduledAlert: ScheduledAlert) {
        VeldaLiaLog.i("startScheduledAlert")
        sosHandler.startSOS(
            TriggerMode.SCHEDULED.value,
            scheduledAlert.sosContextId,
            scheduledAlert.geographicArea,
            AttrObjectId(scheduledAlert.alertRuleId, 0),
            AlertInteractionMode.FULL
        )
    }

    /**
     * Raises the restricted-service issue once, as soon as any mode's preference is on; with none
     * enabled it only logs.
     */
    fun triggerForegroundServiceRestriction() {
        for (triggerMode in TriggerMode.values()) {
            if (isTriggerModeEnabled(triggerMode)) {
                val healthIssue = HealthIssueKey.TRIGGER_MODE_SERVICE_RESTRICTED
                VeldaLiaLog.i("triggerForegroundServiceRestriction - trigger mode $triggerMode enabled, so raise issue $healthIssue")
                healthHandler.raiseIssue(healthIssue)
                return
            }
        }
        VeldaLiaLog.i("triggerForegroundServiceRestriction - No trigger mode enabled, so nothing to do")
    }

    /**
     * Logs under code 30, whose description includes the verticality status at logging time.
     */
    fun verticalityStateChangedLog() {
        notifyTriggerEventLog(30)
    }
}
