/*
 * Callbacks for Bluetooth status changes, device connection events and BLE scan results, each a
 * no-op by default.
 */
package com.veldalia.bluetoothmgr

import android.bluetooth.le.ScanResult

interface IBluetoothListener {
    fun onBluetoothStatusChanged() { }

    fun onBluetoothDeviceEvent(bluetoothDeviceEvent: BluetoothDeviceEvent) { }

    fun onBLEScanResult(scanResult: ScanResult) { }
}
