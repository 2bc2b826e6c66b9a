package com.veldalia.beacon

/**
 * Data-class equality and hashCode use only deviceAddress, because the other fields
 * are declared in the body.
 */
internal data class BeaconInformation(var deviceAddress: String) {
    var deviceId: String? = null
    var informationSentDateTime: Long? = null
    var batteryVoltage: Int? = null
}
