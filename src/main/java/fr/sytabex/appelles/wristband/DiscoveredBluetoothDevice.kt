package fr.sytabex.appelles.wristband

import android.bluetooth.BluetoothDevice

/** A wristband the scan found: the device, its advertised name (or address) and signal. */
data class DiscoveredBluetoothDevice(val device: BluetoothDevice, val name: String, val rssi: Int)
