/*
 * Represents an Eddystone beacon whose deviceId has the form "namespace##instance". A filter
 * matches when the namespaces are equal, ignoring case, and the instances are compared only when
 * the filter has one, so a namespace-only filter matches every instance.
 */
package com.veldalia.beacon

import com.veldalia.gtwinterface.BeaconProtocol

class EddystoneBeacon(deviceId: String, macAddress: String? = null) : Beacon(deviceId, macAddress) {

	override fun correspondsToFilter(beaconFilter: Beacon): Boolean {

		if (beaconFilter is EddystoneBeacon) {
			return (getNamespace().uppercase() == beaconFilter.getNamespace().uppercase()) &&
				(beaconFilter.getInstance() == null || getInstance()?.uppercase() == beaconFilter.getInstance()?.uppercase())
		}
		return false
	}

	override val protocol = BeaconProtocol.EDDYSTONE

	// Functions
	fun getNamespace(): String {
		return if (deviceId.length >= 20) {
			deviceId.substring(0, 20)
		} else {
			deviceId
		}
	}

	fun getInstance(): String? {
		return if (deviceId.length > 20) {
			// Offset 22 skips the 20 namespace chars and the "##" separator.
			deviceId.substring(22)
		} else {
			null
		}
	}
}
