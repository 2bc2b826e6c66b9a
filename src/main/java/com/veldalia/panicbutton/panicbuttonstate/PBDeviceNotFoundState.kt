/*
 * Keeps scanning while no panic button has been found, starting the scan on entry and stopping it
 * on exit. A found device goes to Connecting, and a user accepting a new device restarts Scanning
 * with the stored address. A zero trigger-mode value goes to Disconnected. It sets no timer.
 */
package com.veldalia.panicbutton.panicbuttonstate

import stringdump.StringDumper

import com.veldalia.panicbutton.pbmanager.PanicButtonManager
import com.veldalia.utils.VeldaLiaLog

class PBDeviceNotFoundState : PBBaseState() {
    override fun initState() {
        sendLogToServer(METHOD_TYPE_OUTPUT, "startScan", "")
        PanicButtonManager.get().startScan()
    }

    override fun leavingState() {
        sendLogToServer(METHOD_TYPE_OUTPUT, "stopScan", "")
        PanicButtonManager.get().stopScan()
    }

    override fun onDeviceFound(deviceAddress: String) {
        VeldaLiaLog.i("State Machine - PanicButtonManager Status - $statusLabel [onDeviceFound]")
        sendLogToServer(METHOD_TYPE_INPUT, "onDeviceFound", "")
        // Updates the shared address field first, so later handlers of this instance act on the
        // found device.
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
        // Non-zero values are logged and otherwise ignored.
        if (param == 0x00.toByte()) {
            PanicButtonManager.get().goToState(deviceAddress, PBState.Disconnected)
        }
    }

    override val state: PBState
        get() = PBState.DeviceNotFound

    override val LOGTAG = "PBDeviceNotFoundState"

    init {
        StringDumper.dump("PanicButtonManager state : ", statusLabel)
    }
}
