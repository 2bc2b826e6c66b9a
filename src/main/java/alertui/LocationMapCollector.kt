/*
 * Adapts a collector so it forwards only the location of each transmitter update downstream, with
 * one emission per update and no filtering.
 */
package alertui

import android.location.Location
import app.alert3.AlertTransmitterLocation
import kotlinx.coroutines.flow.FlowCollector

// Maps each transmitter location to its Location
internal class LocationMapCollector(
    back: FlowCollector<Location?>,
) : FlowCollector<AlertTransmitterLocation> {
    private val downstream: FlowCollector<Location?> = back

    override suspend fun emit(value: AlertTransmitterLocation) {
        downstream.emit(value.location)
    }
}
