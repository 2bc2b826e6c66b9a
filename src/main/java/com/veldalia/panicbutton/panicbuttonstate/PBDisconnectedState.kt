/*
 * Idle state for a disconnected panic button. On entry and on every trigger-mode change, it asks
 * the manager whether trigger mode is enabled. If so, it moves to Scanning, or to
 * BluetoothDisabled when Bluetooth is off.
 */
package com.veldalia.panicbutton.panicbuttonstate

import stringdump.StringDumper

import com.veldalia.panicbutton.pbmanager.PanicButtonManager
import com.veldalia.utils.VeldaLiaLog

class PBDisconnectedState : PBBaseState() {
    /**
     * Bluetooth changes are ignored here; Bluetooth is checked only when trigger mode is
     * rechecked.
     */
    override fun onBluetoothStatus(bluetoothEnabled: Boolean) {}
    override fun onPBTriggerModeChanged(param: Byte) {
        VeldaLiaLog.i("State Machine - PanicButtonManager Status - $statusLabel [onPBTriggerModeChanged]")
        sendLogToServer(METHOD_TYPE_INPUT, "onPBTriggerModeChanged", "param = $param")
        // The param value is not inspected; the manager's current setting decides.
        checkTriggerModes()
    }

    private fun checkTriggerModes() {
        if (PanicButtonManager.get().isPanicButtonTriggerModeEnabled()) {
            if (PanicButtonManager.get().isBluetoothEnabled()) PanicButtonManager.get()
                .goToState(deviceAddress, PBState.Scanning) else PanicButtonManager.get()
                .goToState(deviceAddress, PBState.BluetoothDisabled)
        }
    }

    override fun initState() {
        checkTriggerModes()
    }

    override val state: PBState
        get() = PBState.Disconnected

    override val LOGTAG = "PBDisconnectedState"

    init {
        StringDumper.dump("PanicButtonManager state : ", statusLabel)
    }
}
