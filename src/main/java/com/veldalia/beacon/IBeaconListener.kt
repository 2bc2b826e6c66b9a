/*
 * Beacon detection callbacks with empty default bodies, so implementers override only what they
 * need.
 */
package com.veldalia.beacon

interface IBeaconListener {
	fun onDetectedBeaconListChanged(beaconList: List<Beacon>) {}
	fun onBeaconDiscovered(beacon: Beacon) {}
	fun onBeaconInformationDownloaded(beacon: Beacon) {}
}
