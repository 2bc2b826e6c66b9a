/*
 * Drives GATT service discovery for a connected panic button with a bounded retry. On entry it
 * seeds a per-device attempt counter in the manager's numberOfInitMap and runs discoverServices.
 * That method starts a timer and calls discoverServices on the device's BluetoothGatt, and each
 * timer firing retries. Discovered services lead to InitializingMode and a closed connection leads
 * to DeviceLost. A zero trigger-mode value or too many attempts lead to Disconnecting.
 */
package com.veldalia.panicbutton.panicbuttonstate

import stringdump.StringDumper

import android.annotation.SuppressLint

import com.veldalia.panicbutton.pbmanager.PanicButtonManager
import com.veldalia.utils.VeldaLiaLog

class PBDiscoveringServicesState : PBBaseState() {
    override fun initState() {
        sendLogToServer(METHOD_TYPE_OUTPUT, "startTimer", "")
        // Keeps the per-device attempt count across entries, so earlier rounds count against
        // this one.
        PanicButtonManager.get().numberOfInitMap.getOrPut(deviceAddress) { 0 }
        discoverServices()
    }

    override fun leavingState() {
        sendLogToServer(METHOD_TYPE_OUTPUT, "stopTimer", "")
        PanicButtonManager.get().stopTimer(deviceAddress)
    }

    override fun onDeviceConnectionClosed() {
        VeldaLiaLog.i("State Machine - PanicButtonManager Status - $statusLabel [onDeviceConnectionClosed]")
        sendLogToServer(METHOD_TYPE_INPUT, "onDeviceConnectionClosed", "")
        PanicButtonManager.get().goToState(deviceAddress, PBState.DeviceLost)
    }

    override fun onPBTriggerModeChanged(param: Byte) {
        VeldaLiaLog.i("State Machine - PanicButtonManager Status - $statusLabel [onPBTriggerModeChanged]")
        sendLogToServer(METHOD_TYPE_INPUT, "onPBTriggerModeChanged", "param = $param")
        if (param == 0x00.toByte()) {
            PanicButtonManager.get().goToState(deviceAddress, PBState.Disconnecting)
        }
    }

    override fun onServicesDiscovered() {
        VeldaLiaLog.i("State Machine - PanicButtonManager Status - $statusLabel [onServicesDiscovered]")
        sendLogToServer(METHOD_TYPE_INPUT, "onServicesDiscovered", "")
        PanicButtonManager.get().goToState(deviceAddress, PBState.InitializingMode)
    }

    override fun onTimerFired() {
        // Each timeout makes another attempt, which the counter check may turn into a disconnect
        // instead.
        discoverServices()
    }

    // Retries service discovery; gives up and disconnects after two attempts
    @SuppressLint("MissingPermission")
    private fun discoverServices() {
        val numberOfInits = PanicButtonManager.get().numberOfInitMap[deviceAddress]
        // Example with a fresh counter: entry finds 0 and discovers, making the count 1. The first
        // timeout finds 1 and discovers again, making it 2. The second timeout finds 2, resets the
        // count to 0 and moves to Disconnecting. Only this path resets the count, so discovering
        // services does not clear it.
        if (numberOfInits != null && numberOfInits >= 2) {
            PanicButtonManager.get().numberOfInitMap[deviceAddress] = 0
            VeldaLiaLog.e("PanicButtonManager - Max number of initializing reached : Disconnect from button")
            PanicButtonManager.get().goToState(deviceAddress, PBState.Disconnecting)
        } else {
            val gatt = PanicButtonManager.get().getGatt(deviceAddress)
            val name = gatt?.device?.name
            VeldaLiaLog.v("PanicButtonManager - Discover Gatt Services, device name : $name")
            sendLogToServer(METHOD_TYPE_OUTPUT, "discoverServices", "")
            // The timer starts before the discovery call. A null gatt skips discoverServices but
            // still counts as an attempt and still times out into a retry.
            PanicButtonManager.get().startTimer(deviceAddress, 8000)
            val gatt1 = PanicButtonManager.get().getGatt(deviceAddress)
            gatt1?.discoverServices()
            PanicButtonManager.get().numberOfInitMap[deviceAddress] =
                (PanicButtonManager.get().numberOfInitMap[deviceAddress] ?: 0) + 1
        }
    }

    override val state: PBState
        get() = PBState.DiscoveringServices

    override val LOGTAG = "PBDiscoveringServicesState"

    init {
        StringDumper.dump("PanicButtonManager state : ", statusLabel)
    }
}
