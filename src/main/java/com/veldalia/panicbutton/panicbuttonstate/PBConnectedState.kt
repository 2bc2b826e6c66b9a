/*
 * Holds a newly connected device for a 1000 ms timer before service discovery. The tick moves to
 * DiscoveringServices, a closed connection moves to DeviceLost, and trigger mode 0 moves to
 * Disconnecting.
 */
package com.veldalia.panicbutton.panicbuttonstate

import com.veldalia.panicbutton.pbmanager.PanicButtonManager
import com.veldalia.utils.VeldaLiaLog

class PBConnectedState : PBBaseState() {
    override val LOGTAG: String = "PBConnectedState"

    init {
        VeldaLiaLog.i("PanicButtonManager state : ${statusLabel}")
    }
    override val state: PBState
        get() = PBState.Connected

    /**
     * The timer started here is stopped in leavingState, whichever transition ends the state.
     */
    override fun initState() {
        sendLogToServer(METHOD_TYPE_OUTPUT, "startTimer", "")
        PanicButtonManager.get().startTimer(deviceAddress, 1000)
    }

    override fun leavingState() {
        sendLogToServer(METHOD_TYPE_OUTPUT, "stopTimer", "")
        // Every exit from Connected resets this device's numberOfInitMap count to 0.
        PanicButtonManager.get().numberOfInitMap.put(deviceAddress, 0)

        PanicButtonManager.get().stopTimer(deviceAddress)
    }

    override fun onDeviceConnectionClosed() {
        VeldaLiaLog.i("State Machine - PanicButtonManager Status - " +
                statusLabel + " [onDeviceConnectionClosed]")
        sendLogToServer(METHOD_TYPE_INPUT, "onDeviceConnectionClosed", "")
        PanicButtonManager.get().goToState(deviceAddress, PBState.DeviceLost)
    }

    override fun onPBTriggerModeChanged(param: Byte) {
        // Non-zero trigger modes are ignored silently; only 0 starts a disconnect.
        if (param == 0.toByte()) {
            VeldaLiaLog.i("State Machine - PanicButtonManager Status - " +
                    statusLabel + " [onPBTriggerModeChanged]")
            sendLogToServer(METHOD_TYPE_INPUT, "onPBTriggerModeChanged", "param = $param")
            PanicButtonManager.get().goToState(deviceAddress, PBState.Disconnecting)
        }
    }

    /**
     * The 1000 ms wait is over, so the device moves on to service discovery.
     */
    override fun onTimerFired() {
        sendLogToServer(METHOD_TYPE_INPUT, "onTimerFired", "")
        PanicButtonManager.get().goToState(deviceAddress, PBState.DiscoveringServices)
    }

}
