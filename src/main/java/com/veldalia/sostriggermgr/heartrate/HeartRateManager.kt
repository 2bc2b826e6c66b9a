/*
 * Turns heart-rate sensor readings into state-machine events and into bpm step markers for the SOS
 * link. One lazily created instance listens to the sensor and classifies each reading as
 * unreliable, normal or abnormal against the settings' bounds. It hands that result to the current
 * HeartRateStateBase object, which changes state by calling goToState. goToState uninits the old
 * state, builds the new one and notifies registered handlers. startTimer and stopTimer share one
 * Handler, so a state's timeout fires into whichever state is current. An SOS stop event ends the
 * alert state.
 */
package com.veldalia.sostriggermgr.heartrate

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.os.Handler
import android.os.Looper
import com.veldalia.base.ManagerBase
import com.veldalia.gtwinterface.attrs.AttrMarker
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.sosmgr.ISOSListener
import com.veldalia.sosmgr.SOSHandler
import com.veldalia.sostriggermgr.SOSTriggerHandler
import com.veldalia.utils.VeldaLiaAppContext
import com.veldalia.utils.VeldaLiaLog
import java.util.Date

class HeartRateManager : ManagerBase, ISOSListener, SensorEventListener {
    private val sosTriggerHandler: SOSTriggerHandler
    private val sosHandler: SOSHandler
    private val handler: Handler?
    private var heartRateState: HeartRateStateBase
    var currentBpm: Int
    /**
     * Last accuracy value reported by the sensor, exposed as currentWatchStatus and kept even when
     * the reading is rejected.
     */
    private var watchStatus = 0
    /**
     * With lastSignMarker, remembers the last step and direction marked, so a marker goes out only
     * when bpm reaches a new step or reverses through the same one; -1 and ' ' mean nothing has
     * been marked yet.
     */
    private var lastStep: Int
    private var lastSignMarker: Char
    /**
     * True between onWatchNotWorn and onWatchWorn; read when monitoring is registered again.
     */
    private var offBodyStatus = false
    /**
     * Epoch milliseconds of the last entry into the abnormal state, or -1 if that state has never
     * been entered.
     */
    private var timeSinceAbnormal: Long
    private var mHeartRateSensor: Sensor? = null
    override fun onAlertListUpdated() {
        super.onAlertListUpdated()
    }

    override fun onSOSEvt(value: Int) {
        // Only a stop event is forwarded; the alert state answers it by returning to monitoring.
        if (value == SOSHandler.SosEvent.STOP.ordinal) {
            heartRateState.onAlertEnded()
        }
    }

    private fun init() {
        VeldaLiaLog.d("HeartRateManager init()")
        // Stays null when there is no sensor manager or no heart-rate sensor.
        mHeartRateSensor =
            VeldaLiaAppContext.sensorManager?.getDefaultSensor(Sensor.TYPE_HEART_RATE)
        sosHandler.registerHandler()
        sosHandler.mapCallbackInterface(this)
    }

    fun registerToHeartRateMonitoring() {
        // The last argument is the sampling period in microseconds, asking for about one reading
        // per second.
        VeldaLiaAppContext.sensorManager?.registerListener(
            this,
            mHeartRateSensor,
            1000000
        )
        // Restore the not-worn state if the watch was reported off body
        if (offBodyStatus) {
            goToState(HeartRateState.WATCH_NOT_WORN)
        }
    }

    fun unregisterToHeartRateMonitoring(): Unit? {
        // Returns null when no sensor manager is available.
        return VeldaLiaAppContext.sensorManager
            ?.unregisterListener(this, mHeartRateSensor)
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event != null) {
            if (event.sensor.type == Sensor.TYPE_HEART_RATE) {
                if (event.values.isNotEmpty()) {
                    // Truncates the float reading, so 72.9 becomes 72.
                    currentBpm = event.values[0].toInt()
                    val bpm = currentBpm
                    watchStatus = event.accuracy
                    VeldaLiaLog.d("bpm = $bpm")
                    if (currentBpm < 0 || event.accuracy == -1 || event.accuracy == 0) {
                        // -1 means no contact, 0 means unreliable
                        // In both cases the approximate value must be overridden
                        currentBpm = -1
                        heartRateState.onWatchNotWornOrUnreliable()
                    } else {
                        // Both bounds are strict: with a minimum of 40, a reading of exactly 40
                        // counts as abnormal.
                        if (currentBpm > VeldaLiaSettingsProxy.getMinHeartRateValue()
                            && currentBpm < VeldaLiaSettingsProxy.getMaxHeartRateValue()
                        ) {
                            heartRateState.onHeartRateNormal()
                        } else {
                            heartRateState.onHeartRateAbnormal()
                        }
                        var currentStep: Int?

                        // Lower bound. Take the FIRST element accepting the current bpm value.
                        currentStep = HeartRateStateBase.lowerSteps.find {
                            currentBpm <= it
                        }
                        // A minus marker goes out when bpm falls to a lower step than the last one
                        // marked, or comes back into the same step after a plus marker; while
                        // lastStep is still -1, no non-negative step qualifies.
                        if (currentStep != null && (currentStep < lastStep || (currentStep <= lastStep && lastSignMarker == '+'))) {
                            VeldaLiaLog.i("step $currentStep -")
                            sendMarker(currentStep, false)
                            lastStep = currentStep
                            lastSignMarker = '-'
                        }

                        // Upper bound. Take the FIRST element accepting the current bpm value.
                        currentStep = HeartRateStateBase.upperSteps.find {
                            currentBpm >= it
                        }
                        // Returns unless the step is above the last one marked, or equal to it
                        // after a minus marker; this test uses lastStep as the lower check may
                        // have just updated it, so one reading can send both markers. Example:
                        // after a plus at 100, another match at 100 sends nothing, but a match at
                        // 110 sends a plus at 110.
                        if (currentStep == null || (currentStep <= lastStep && (currentStep < lastStep || lastSignMarker != '-'))) {
                            return
                        }
                        VeldaLiaLog.i("step $currentStep +")
                        sendMarker(currentStep, true)
                        lastStep = currentStep
                        lastSignMarker = '+'
                    }
                }
            }
        }
    }

    private fun sendMarker(step: Int, isOver: Boolean) {
        val ev: Int?

        when (step) {
            30 -> ev = if (isOver) 32 else 14
            40 -> ev = if (isOver) 33 else 15
            50 -> ev = if (isOver) 34 else 16
            60 -> ev = if (isOver) 35 else 17
            70 -> ev = if (isOver) 36 else 18
            80 -> ev = if (isOver) 37 else 19
            90 -> ev = if (isOver) 38 else 20
            100 -> ev = if (isOver) 39 else 21
            110 -> ev = if (isOver) 40 else 22
            120 -> ev = if (isOver) 41 else 23
            130 -> ev = if (isOver) 42 else 24
            140 -> ev = if (isOver) 43 else 25
            150 -> ev = if (isOver) 44 else 26
            160 -> ev = if (isOver) 45 else 27
            170 -> ev = if (isOver) 46 else 28
            180 -> ev = if (isOver) 47 else 29
            190 -> ev = if (isOver) 48 else 30
            200 -> ev = if (isOver) 49 else 31
            else -> {
                VeldaLiaLog.e("Unknown bpm marker")
                ev = null
            }
        }
        if (ev != null) {
            val oneMarker = AttrMarker().apply {
// Frame Type | 1 = Marker
                type(1.toByte())
// Event Type | Marker type
                eventType(ev)
// Date
                dateTime(Date().time)
            }
            // Nothing is sent while the SOS handler has no context.
            sosHandler.sosContext?.sendMarkerFrame(oneMarker)
        }
    }

    fun startTimer(timeout: Long) {
        // Cancels any pending timeout first, so at most one is pending.
        stopTimer()
        // The lambda reads heartRateState when it runs, so the timeout reaches whichever state is
        // current at that moment; nothing is posted if the manager was built on a thread without a
        // Looper.
        handler?.postDelayed({ heartRateState.onTimerFired() }, timeout)
    }

    fun stopTimer(): Unit? {
        // A null token removes every pending callback and message on this handler, not only the
        // timeout.
        return handler?.removeCallbacksAndMessages(null)
    }

    fun activateTriggerMode() {
        VeldaLiaLog.d("activateTriggerMode")
        heartRateState.onTriggerModeActivated()
    }

    fun goToState(state: HeartRateState) {
        // Uninit must come first, because a state such as HeartRateStateAbnormal arms its timer
        // while it is being built, and the old state's stopTimer would otherwise cancel that
        // timer.
        heartRateState.uninit()
        VeldaLiaLog.w("go to HeartRateState $state")
        heartRateState = when (state) {
            HeartRateState.OFF -> {
                HeartRateStateOff()
            }
            HeartRateState.HEART_RATE_MONITORING -> {
                HeartRateStateMonitoring()
            }
            HeartRateState.HEART_RATE_ABNORMAL -> {
                HeartRateStateAbnormal()
            }
            HeartRateState.HEART_RATE_PREALERT -> {
                HeartRateStatePreAlert()
            }
            HeartRateState.HEART_RATE_ALERT -> {
                // The SOS heart-rate alert is started before the alert state object is created.
                sosTriggerHandler.startHeartRateAlert()
                HeartRateStateAlert()
            }
            HeartRateState.WATCH_NOT_WORN -> {
                WatchNotWornState()
            }
        }
        // Handlers are notified only after the new state object is in place, so the state getter
        // already reports it.
        notify(HeartRateHandler.HeartRateEvent.STATE_CHANGED, state)
    }

    fun deactivateTriggerMode() {
        heartRateState.onTriggerModeDeactivated()
    }

    fun onWatchNotWorn() {
        // -1 is the same no-reading value that the sensor path writes for unreliable data.
        currentBpm = -1
        offBodyStatus = true
        heartRateState.onWatchNotWorn()
    }

    fun onWatchWorn() {
        offBodyStatus = false
        heartRateState.onWatchWorn()
    }

    fun onPreAlertCancelled() {
        heartRateState.onPreAlertCancelled()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // We don't need this accuracy, but must implement this method to use the "onSensorChanged"
    }

    val currentWatchStatus: Int
        get() = watchStatus
    val heartRateOK: Boolean
        get() = currentBpm > VeldaLiaSettingsProxy.getMinHeartRateValue()
                && currentBpm < VeldaLiaSettingsProxy.getMaxHeartRateValue()
    val secondsBeforeNextState: Int
        get() = heartRateState.getSecondsBeforeNextState()
    val state: HeartRateState
        get() = heartRateState.getHeartRateState()

    fun getTimeSinceAbnormal(): Int {
        // Example: a timestamp set 15 500 ms ago gives 15, and -1 means it was never set.
        return if (timeSinceAbnormal == -1L) -1 else ((System.currentTimeMillis() - timeSinceAbnormal) / 1000).toInt()
    }

    fun setTimeSinceAbnormal(time: Long) {
        timeSinceAbnormal = time
    }

    companion object {
        private const val LOG_TAG = "HeartRateManager"
        private var instance: HeartRateManager? = null

        @JvmStatic
        val isInstantiated: Boolean
            get() = instance != null

        @JvmStatic
        fun get(): HeartRateManager {
            // Creates the instance on first access; init runs after construction, so the SOS
            // callback is registered with a fully built object.
            if (instance == null) {
                instantiate()
            }
            return instance!!
        }

        @JvmStatic
        private fun instantiate() {
            if (instance == null) {
                VeldaLiaLog.i("Instantiate $LOG_TAG")
                instance = HeartRateManager()
                instance?.init()
            } else {
                VeldaLiaLog.e("HeartRateManager.instantiate : instance already existing")
            }
        }
    }

    /**
     * There should be only one instance of HeartRateManager
     */
    constructor() : super() {
        sosTriggerHandler = SOSTriggerHandler()
        sosHandler = SOSHandler()
        // The timer handler is bound to the looper of the thread that first calls get(); with no
        // looper it stays null and timers are never posted.
        handler = if (Looper.myLooper() != null) Handler(Looper.myLooper()!!) else null
        // Starts in the off state with no reading and no step marked.
        heartRateState = HeartRateStateOff()
        currentBpm = -1
        lastStep = -1
        lastSignMarker = ' '
        timeSinceAbnormal = -1
    }
}
