/*
 * Describes an SOS launch: how it started, battery, location, permissions and alert rule, with
 * helpers that turn raw bytes and coordinates into typed values.
 */
package com.veldalia.localeventmgr.events

import android.location.Location
import com.veldalia.gtwinterface.enums.SosLaunchType

interface ISosInstanceEvent: ISosEvent {



    var launchType: Byte
    fun getLaunchTypeEnum()= SosLaunchType.fromValue(launchType)


    var triggerMode: Byte

    var locationAvailability: Byte?

    // Battery
    var batteryLevel: Int

    // Location: latitude, longitude, accuracy
    var latitude: Double
    var longitude: Double
    var accuracy: Float

    var alertRuleId: Int

    var locationPermissionGranted: Byte?
    var recordAudioPermissionGranted: Byte?
    fun recordAudioPermissionGranted(): Boolean? {
        // Byte 0 gives false, 1 gives true, and null or any other byte gives null.
        return when (recordAudioPermissionGranted) {
            (0).toByte() -> false
            (1).toByte() -> true
            else -> null
        }
    }

    fun getLocation():Location {
        // All three values at zero are read as no fix and give a Location with provider No Loc and
        // default coordinates.
        return if (latitude == 0.0 && longitude == 0.0 && accuracy == 0.0f) {
            Location("No Loc")
        } else {
            Location("CellId").apply {
                // The label is needed because an unqualified latitude inside apply refers to the
                // Location's own property.
                latitude = this@ISosInstanceEvent.latitude
                longitude = this@ISosInstanceEvent.longitude
                accuracy = this@ISosInstanceEvent.accuracy
            }
        }
    }
}
