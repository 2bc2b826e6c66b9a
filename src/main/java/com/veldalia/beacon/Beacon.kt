package com.veldalia.beacon

import com.veldalia.gtwinterface.BeaconProtocol
import com.veldalia.gtwinterface.attrs.AttrBeacon

open class Beacon(
    var deviceId: String,
    var macAddress: String?)
{
    /**
     * Stays 0 until a detection time is assigned.
     */
    var detectionDateTime: Long = 0
    var isInformationDownloaded: Boolean = false
    open val protocol: BeaconProtocol? = null
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var rssi: Int? = null

    var place: String = ""              // lieu
    var area: String = ""               // site
    var floor: String = ""              // etage
    var room: String = ""               // piece
    var details: String = ""           // precision additionnelle

    /**
     * Two objects of type Beacon are equal if they have the same deviceId regardless of their type
     */
    override fun equals(other: Any?): Boolean {
        // Any Beacon subclass can compare equal. deviceId is compared case-insensitively, so "ab"
        // equals "AB".
        val otherBeacon: Beacon? = other as? Beacon
        otherBeacon?.let {
            return deviceId.uppercase() == otherBeacon.deviceId.uppercase()
        }
        return false
    }

    /**
     * Check if a Beacon matches the beacon filter; a plain Beacon never matches,
     * subclasses define their own matching
     * @param beaconFilter the beacon filter to match
     * @return true it the beacon machtes the filter
     */
    open fun correspondsToFilter(beaconFilter: Beacon): Boolean {
        return false
    }

    /**
     * True as soon as any one of the five location text fields is non-blank.
     */
    fun hasInformation(): Boolean
    {
        return (!place.isBlank() || !area.isBlank()
                || !floor.isBlank() || !room.isBlank()
                || !details.isBlank())
    }

    override fun hashCode(): Int {
        // Only what equals compares: the deviceId, case-insensitively.
        return deviceId.uppercase().hashCode()
    }

    /**
     * Update the attributes from the downloaded beacon information
     * @param attrBeacon : contains the beacon information downloaded from the server
     */
    fun update(attrBeacon: AttrBeacon) {
        // Overwrites every location field, blanks included. deviceId, protocol, rssi,
        // detectionDateTime and isInformationDownloaded are left unchanged.
        this.latitude = attrBeacon.latitude
        this.longitude = attrBeacon.longitude
        this.place = attrBeacon.place
        this.area = attrBeacon.area
        this.floor = attrBeacon.floor
        this.room = attrBeacon.room
        this.details = attrBeacon.details
    }
}
