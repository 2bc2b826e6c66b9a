package com.veldalia.beacon

/**
 * File-private. Data-class equality and hashCode use only deviceAddress, because the other fields
 * are declared in the body.
 */
private data class BeaconInformation(var deviceAddress: String) {
    var deviceId: String? = null
    var informationSentDateTime: Long? = null
    var batteryVoltage: Int? = null
}
