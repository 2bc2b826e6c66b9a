/*
 * Pairs an alert id with an Android Location reported for it.
 */
package app.alert3

import android.location.Location

data class AlertTransmitterLocation(
    val alertId: Long,
    val location: Location
)
