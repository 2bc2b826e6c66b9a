/*
 * Waits while Bluetooth is off. Turning Bluetooth on moves the device to Scanning, trigger mode 0
 * moves it to Disconnected, and other events go to the base error handlers.
 */
package com.veldalia.panicbutton.panicbuttonstate

import com.veldalia.panicbutton.pbmanager.PanicButtonManager
import com.veldalia.utils.VeldaLiaLog

class PBBluetoothDisabledState : PBBaseState() {

    /**
     * LOGTAG isn't overridden, so statusLabel, and with it these logs and server tags, reads
     * PBBaseState.
     */
    init {
        VeldaLiaLog.i("PanicButtonManager state : ${statusLabel}")
    }

    override val state: PBState
        get() = PBState.BluetoothDisabled

    override fun onBluetoothStatus(bluetoothEnabled: Boolean) {
        if(bluetoothEnabled) {
            VeldaLiaLog.i("State Machine - PanicButtonManager Status - " +
                    statusLabel + " [bluetoothEnabled]")
            sendLogToServer(METHOD_TYPE_INPUT, "onBluetoothStatus", "")
            PanicButtonManager.get().goToState(deviceAddress, PBState.Scanning)
        } else {
            // A repeated "disabled" goes through the base handler, which moves to
            // BluetoothDisabled again.
            super.onBluetoothStatus(bluetoothEnabled)
        }
    }

    override fun onPBTriggerModeChanged(param: Byte) {
        // A non-zero trigger mode is ignored, with no log.
        if (param == 0.toByte()) {
            VeldaLiaLog.i("State Machine - PanicButtonManager Status - " +
                    statusLabel + " [onPBTriggerModeChanged]")
            sendLogToServer(METHOD_TYPE_INPUT, "onPBTriggerModeChanged", "param = $param")
            PanicButtonManager.get().goToState(deviceAddress, PBState.Disconnected)
        }
    }

}
