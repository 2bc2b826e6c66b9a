package com.veldalia.panicbutton.pbmanager

/**
 * The panic buttons seen, most advanced state first (PanicButtonHandler.registerVeldaLiaBluetoothDeviceListener).
 */
interface IVeldaLiaBluetoothDeviceListener {
    fun onVeldaLiaBluetoothDeviceListRefreshed(deviceList: List<VeldaLiaBluetoothDevice>)
}
