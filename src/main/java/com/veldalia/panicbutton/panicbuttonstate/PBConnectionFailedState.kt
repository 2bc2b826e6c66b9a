/*
 * Handles the state after a failed connection. On entry it asks the PanicButtonManager to scan and
 * starts a timer, and on exit it stops both. A found device leads to Connecting, a user-accepted
 * new device restarts Scanning, a zero trigger-mode value leads to Disconnected, and the timer
 * firing leads to Disconnecting.
 */
package com.veldalia.panicbutton.panicbuttonstate

import stringdump.StringDumper

import com.veldalia.panicbutton.pbmanager.PanicButtonManager
import com.veldalia.utils.VeldaLiaLog

class PBConnectionFailedState : PBBaseState() {
    override fun initState() {
        // Each manager action is logged to the server as an output event before it is performed.
        sendLogToServer(METHOD_TYPE_OUTPUT, "startScan", "")
        PanicButtonManager.get().startScan()
        sendLogToServer(METHOD_TYPE_OUTPUT, "startTimer", "")
        // The key passed here is the same one leavingState gives to stopTimer, so both calls act
        // on this timer.
        PanicButtonManager.get().startTimer("", 5000)
    }

    override fun leavingState() {
        sendLogToServer(METHOD_TYPE_OUTPUT, "stopTimer", "")
        PanicButtonManager.get().stopTimer("")
        sendLogToServer(METHOD_TYPE_OUTPUT, "stopScan", "")
        PanicButtonManager.get().stopScan()
    }

    override fun onDeviceFound(deviceAddress: String) {
        VeldaLiaLog.i("State Machine - PanicButtonManager Status - $statusLabel [onDeviceFound]")
        sendLogToServer(METHOD_TYPE_INPUT, "onDeviceFound", "")
        // Stores the address on the state first, so later handlers of this instance use the found
        // device.
        this.deviceAddress = deviceAddress
        PanicButtonManager.get().goToState(deviceAddress, PBState.Connecting)
    }

    override fun onNewDeviceAcceptedbyUser() {
        VeldaLiaLog.i("State Machine - PanicButtonManager Status -$statusLabel [onNewDeviceAcceptedbyUser]")
        sendLogToServer(METHOD_TYPE_INPUT, "onNewDeviceAcceptedbyUser", "")
        PanicButtonManager.get().goToState(deviceAddress, PBState.Scanning)
    }

    override fun onPBTriggerModeChanged(param: Byte) {
        VeldaLiaLog.i("State Machine - PanicButtonManager Status - $statusLabel [onPBTriggerModeChanged]")
        sendLogToServer(METHOD_TYPE_INPUT, "onPBTriggerModeChanged", "param = $param")
        // Only a zero value leaves this state. Any other trigger-mode value is logged and ignored.
        if (param == 0x00.toByte()) {
            PanicButtonManager.get().goToState(deviceAddress, PBState.Disconnected)
        }
    }

    override fun onTimerFired() {
        sendLogToServer(
            METHOD_TYPE_INPUT,
            "onTimerFired", "goToState(PBState.Disconnecting) for device address $deviceAddress)"
        )
        PanicButtonManager.get().goToState(deviceAddress, PBState.Disconnecting)
    }

    override val state: PBState
        get() = PBState.ConnectionFailed

    override val LOGTAG = "PBConnectionFailedState"

    init {
        StringDumper.dump("PanicButtonManager state : ", statusLabel)
    }
}
