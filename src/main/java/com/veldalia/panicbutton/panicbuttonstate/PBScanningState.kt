/*
 * Searches for a panic button. On entry it clears the manager's anotherPanicButtonFound flag,
 * starts a scan and starts a 60-second timer; leaving the state stops both. When a device address
 * is reported, it is stored and the device moves to Connecting. A timeout is handled exactly like
 * a not-found report and leads to DeviceNotFound.
 */
package com.veldalia.panicbutton.panicbuttonstate

import stringdump.StringDumper

import com.veldalia.panicbutton.pbmanager.PanicButtonManager
import com.veldalia.utils.VeldaLiaLog

class PBScanningState : PBBaseState() {
    override val LOGTAG: String = PBScanningState::class.java.simpleName

    init {
        StringDumper.dump("PanicButtonManager state : ", statusLabel)
    }

    override val state: PBState
        get() = PBState.Scanning

    override fun initState() {
        PanicButtonManager.get().anotherPanicButtonFound = false
        sendLogToServer(METHOD_TYPE_OUTPUT, "startScan", "")
        PanicButtonManager.get().startScan()
        sendLogToServer(METHOD_TYPE_OUTPUT, "startTimer", "")
        // 60 * 1000L gives 60000 ms. No device address is known yet, so the timer uses the same
        // key that leavingState passes to stopTimer.
        PanicButtonManager.get().startTimer("", 60 * 1000L)
    }

    override fun leavingState() {
        sendLogToServer(METHOD_TYPE_OUTPUT, "stopTimer", "")
        PanicButtonManager.get().stopTimer("")
        sendLogToServer(METHOD_TYPE_OUTPUT, "stopScan", "")
        PanicButtonManager.get().stopScan()
    }

    override fun onDeviceFound(deviceAddress: String) {
        VeldaLiaLog.i("State Machine - PanicButtonManager Status - " + statusLabel + " [onDeviceFound]")
        sendLogToServer(METHOD_TYPE_INPUT, "onDeviceFound", "")
        // The address is stored on this state before goToState, so onDeviceConnectionSuccess and
        // onDeviceNotFound here pass the found device's address.
        this.deviceAddress = deviceAddress
        PanicButtonManager.get().goToState(deviceAddress, PBState.Connecting)
    }

    override fun onDeviceConnectionSuccess() {
        VeldaLiaLog.i("State Machine - PanicButtonManager Status - " + statusLabel + " [onDeviceConnectionSuccess]")
        sendLogToServer(METHOD_TYPE_INPUT, "onDeviceConnectionSuccess", "")
        PanicButtonManager.get().goToState(deviceAddress, PBState.Connected)
    }

    override fun onDeviceNotFound() {
        VeldaLiaLog.i("State Machine - PanicButtonManager Status - " + statusLabel + " [onDeviceNotFound]")
        sendLogToServer(METHOD_TYPE_INPUT, "onDeviceNotFound", "")
        PanicButtonManager.get().goToState(deviceAddress, PBState.DeviceNotFound)
    }

    override fun onPBTriggerModeChanged(param: Byte) {
        sendLogToServer(METHOD_TYPE_INPUT, "onPBTriggerModeChanged", "param = $param")
        // Only a param of 0 moves to Disconnected. Other values are logged and ignored while
        // scanning.
        if (param == 0.toByte()) {
            VeldaLiaLog.i("State Machine - PanicButtonManager Status - " + statusLabel + " [onPBTriggerModeChanged]")
            PanicButtonManager.get().goToState(deviceAddress, PBState.Disconnected)
        }
    }

    override fun onTimerFired() {
        // Time out
        sendLogToServer(METHOD_TYPE_INPUT, "onTimerFired", "")
        // A timeout reuses onDeviceNotFound, so it logs and moves to DeviceNotFound just as a
        // not-found report does.
        onDeviceNotFound()
    }

}
