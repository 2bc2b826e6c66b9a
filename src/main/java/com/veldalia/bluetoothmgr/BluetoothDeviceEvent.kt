/*
 * Carries a device name and an event string; BluetoothHandler delivers it as the message object
 * for DEVICE_STATUS_CHANGED.
 */
package com.veldalia.bluetoothmgr

data class BluetoothDeviceEvent(
	val deviceName: String,
	val event: String
)
