/*
 * Represents an iBeacon whose deviceId is "uuid##major##minor". The getters cut that string at
 * fixed offsets. Matching a filter requires the same UUID, ignoring case; after that, the filter's
 * major and minor each constrain the match only when they are set.
 */
package com.veldalia.beacon

import com.veldalia.gtwinterface.BeaconProtocol

class IBeacon(deviceId: String, macAddress: String? = null) : Beacon(deviceId, macAddress) {

    override fun correspondsToFilter(beaconFilter: Beacon): Boolean {
        if (beaconFilter is IBeacon) {
            if (getUuid().uppercase() == beaconFilter.getUuid().uppercase()) {
                // Tracing the cases: a filter with neither major nor minor accepts any beacon with
                // that UUID; with only a major set, it compares the major alone; with only a minor
                // set, it compares the minor alone; with both set, both must match. For example, a
                // filter with major 1 and no minor matches a beacon 1/7.
                if (beaconFilter.getMajor() == null || beaconFilter.getMinor() == null) {
                    if (beaconFilter.getMajor() != null) {
                        return if (getMajor() == beaconFilter.getMajor()) true else false
                    }
                    if (beaconFilter.getMinor() != null) {
                        return if (getMinor() == beaconFilter.getMinor()) true else false
                    }
                }
                else {
                    return if ((getMajor() == beaconFilter.getMajor()) && (getMinor() == beaconFilter.getMinor())) true else false
                }
                return true
            }
        }
        return false
    }

    override val protocol = BeaconProtocol.I_BEACON

    // Functions
    fun getUuid(): String {
        return if (deviceId.length >= 32) {
            deviceId.substring(0, 32)
        } else {
            deviceId
        }
    }

    fun getMajor(): Int? {
        // Offsets 34..39 skip the 32 UUID chars and "##"; toInt turns the zero-padded "00042" into
        // 42. Requiring a length of at least 46 ensures both fields are present.
        return if (deviceId.length >= 46) deviceId.substring(34, 39).toInt() else null
    }

    fun getMinor(): Int? {
        return if (deviceId.length >= 46) deviceId.substring(41, 46).toInt() else null
    }
}
