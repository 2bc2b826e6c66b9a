/*
 * Holds one detected beacon, identified only by its Bluetooth address string.
 */
package app.location.ui

data class DetectedBeacon(val bluetoothAddress: String)
