/*
 * Scans for a panic button whose connection was lost. Scanning starts on entry and stops on exit.
 * A connection success goes straight to Connected, a found device goes to Connecting, and a zero
 * trigger-mode value goes to Disconnected. Unlike the connection-failed state, it starts no timer
 * of its own.
 */
package com.veldalia.panicbutton.panicbuttonstate

import stringdump.StringDumper

import com.veldalia.panicbutton.pbmanager.PanicButtonManager
import com.veldalia.utils.VeldaLiaLog

/**
 * States used to do a scan only when Panic button connection is lost
 */
class PBDeviceLostState : PBBaseState() {

    override val LOGTAG = "PBDeviceLostState"

    init {
        StringDumper.dump("PanicButtonManager state : ", statusLabel)
    }

    override val state: PBState
        get() = PBState.DeviceLost

    override fun initState() {
        sendLogToServer(METHOD_TYPE_OUTPUT, "startScan", "")
        PanicButtonManager.get().startScan()
    }

    override fun leavingState() {
        sendLogToServer(METHOD_TYPE_OUTPUT, "stopScan", "")
        PanicButtonManager.get().stopScan()
    }

    override fun onDeviceConnectionSuccess() {
        VeldaLiaLog.i("State Machine - PanicButtonManager Status - $statusLabel [onDeviceConnectionSuccess]")
        sendLogToServer(METHOD_TYPE_INPUT, "onDeviceConnectionSuccess", "")
        // Uses the stored deviceAddress, so it relies on the address held on entry or set by
        // onDeviceFound.
        PanicButtonManager.get().goToState(deviceAddress, PBState.Connected)
    }

    override fun onDeviceFound(deviceAddress: String) {
        VeldaLiaLog.i("State Machine - PanicButtonManager Status - $statusLabel [onDeviceFound]")
        sendLogToServer(METHOD_TYPE_INPUT, "onDeviceFound", "")
        this.deviceAddress = deviceAddress
        PanicButtonManager.get().goToState(deviceAddress, PBState.Connecting)
    }

    override fun onPBTriggerModeChanged(param: Byte) {
        VeldaLiaLog.i("State Machine - PanicButtonManager Status - $statusLabel [onPBTriggerModeChanged]")
        sendLogToServer(METHOD_TYPE_INPUT, "onPBTriggerModeChanged", "param = $param")
        // Only zero moves to Disconnected; other values are only logged.
        if (param == 0x00.toByte()) {
            PanicButtonManager.get().goToState(deviceAddress, PBState.Disconnected)
        }
    }
}
