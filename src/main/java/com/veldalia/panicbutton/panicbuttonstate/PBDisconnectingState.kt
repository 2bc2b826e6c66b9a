/*
 * Closes the connection to a panic button. On entry it requests a disconnect and starts a timer
 * keyed by the device address, and on exit it stops that timer. A closed connection, the timer
 * firing and a zero trigger-mode value all end in Disconnected, so the timer bounds how long this
 * state waits for the close event.
 */
package com.veldalia.panicbutton.panicbuttonstate

import stringdump.StringDumper

import com.veldalia.panicbutton.pbmanager.PanicButtonManager
import com.veldalia.utils.VeldaLiaLog

class PBDisconnectingState : PBBaseState() {
    override fun initState() {
        sendLogToServer(METHOD_TYPE_OUTPUT, "disconnect", "")
        // An already closed connection is only logged as an error. The disconnect and the timer
        // still run, so the timer ends this state even if no close event follows.
        if (!PanicButtonManager.get().checkConnectionState(deviceAddress)) {
            sendLogToServer(
                METHOD_TYPE_ERROR,
                "disconnect",
                "Panic Button already disconnected"
            )
            VeldaLiaLog.e("Panic Button already disconnected")
        }
        PanicButtonManager.get().disconnect(deviceAddress)
        sendLogToServer(METHOD_TYPE_OUTPUT, "startTimer", "")
        // Keyed by deviceAddress, matching the stopTimer call in leavingState.
        PanicButtonManager.get().startTimer(deviceAddress, 3000)
    }

    override fun leavingState() {
        sendLogToServer(METHOD_TYPE_OUTPUT, "stopTimer", "")
        PanicButtonManager.get().stopTimer(deviceAddress)
    }

    override fun onDeviceConnectionClosed() {
        VeldaLiaLog.i("State Machine - PanicButtonManager Status - $statusLabel [onDeviceConnectionClosed]")
        sendLogToServer(METHOD_TYPE_INPUT, "onDeviceConnectionClosed", "")
        PanicButtonManager.get().goToState(deviceAddress, PBState.Disconnected)
    }

    override fun onPBTriggerModeChanged(param: Byte) {
        VeldaLiaLog.i("State Machine - PanicButtonManager Status - $statusLabel [onPBTriggerModeChanged]")
        sendLogToServer(METHOD_TYPE_INPUT, "onPBTriggerModeChanged", "param = $param")
        if (param == 0x00.toByte()) {
            PanicButtonManager.get().goToState(deviceAddress, PBState.Disconnected)
        }
    }

    override fun onTimerFired() {
        VeldaLiaLog.i("State Machine - PanicButtonManager Status - $statusLabel [onTimerFired]")
        sendLogToServer(METHOD_TYPE_INPUT, "onTimerFired", "")
        PanicButtonManager.get().goToState(deviceAddress, PBState.Disconnected)
    }

    override val state: PBState
        get() = PBState.Disconnecting

    override val LOGTAG = "PBDisconnectingState"

    init {
        StringDumper.dump("PanicButtonManager state : ", statusLabel)
    }
}
