/*
 * Base for tracking data attributes, each tagged with a TrackingDataType whose byte value
 * identifies the payload; fromValue maps any unlisted byte to UNKNOWN instead of failing.
 */
package com.veldalia.gtwinterface.attrs

abstract class AttrTrackingData( var type: TrackingDataType) : Attr() {

    enum class TrackingDataType(val value: Byte) {
        UNKNOWN(0.toByte()),
        TRIGGER_MODE_ENABLED(1.toByte()),
        TRIGGER_MODE_DISABLED(2.toByte()),
        LOCATION(3.toByte()),
        INDOOR_LOCATION(4.toByte()),
        ALERT_RULE(5.toByte());

        companion object {
            @JvmStatic
            fun fromValue(value: Byte) = values().firstOrNull { it.value == value } ?: UNKNOWN
        }
    }
}
