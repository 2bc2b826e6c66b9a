/*
 * Holds a panic button that has finished setup. On entry it asks the manager for the device's
 * battery level. It then stays in this state until the trigger mode changes or the connection
 * closes.
 */
package com.veldalia.panicbutton.panicbuttonstate

import stringdump.StringDumper

import com.veldalia.panicbutton.pbmanager.PanicButtonManager
import com.veldalia.utils.VeldaLiaLog

class PBReadyState : PBBaseState() {
    override val LOGTAG: String = PBReadyState::class.java.simpleName

    init {
        StringDumper.dump("PanicButtonManager state : ", statusLabel)
    }

    override val state: PBState
        get() = PBState.Ready

    override fun initState() {
        sendLogToServer(METHOD_TYPE_OUTPUT, "getPBBattery", "")
        PanicButtonManager.get().requestBatteryLevel(deviceAddress)
    }

    override fun onPBTriggerModeChanged(param: Byte) {
        VeldaLiaLog.i("State Machine - PanicButtonManager Status - " + statusLabel + " [onPBTriggerModeChanged]")
        sendLogToServer(METHOD_TYPE_INPUT, "onPBTriggerModeChanged", "param = $param")
        // A param of 0 disconnects the device. Any other value sends it back to
        // DiscoveringServices instead of leaving it idle.
        if (param == 0.toByte()) {
            PanicButtonManager.get().goToState(deviceAddress, PBState.Disconnecting)
        } else {
            PanicButtonManager.get().goToState(deviceAddress, PBState.DiscoveringServices)
        }
    }

    override fun onDeviceConnectionClosed() {
        VeldaLiaLog.i("State Machine - PanicButtonManager Status - " + statusLabel + " [onDeviceConnectionClosed]")
        sendLogToServer(METHOD_TYPE_INPUT, "onDeviceConnectionClosed", "")
        // A closed connection while ready is treated as losing the device.
        PanicButtonManager.get().goToState(deviceAddress, PBState.DeviceLost)
    }
}
