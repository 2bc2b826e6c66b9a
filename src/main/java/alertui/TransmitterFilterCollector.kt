/*
 * Drops transmitter updates that belong to other alerts, so that TransmitterLocationFlow narrows a
 * shared stream to one alertId.
 */
package alertui

import app.alert3.AlertTransmitterLocation
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the transmitter locations of the given alert
internal class TransmitterFilterCollector(back: FlowCollector<AlertTransmitterLocation>, private val alertId: Long) : FlowCollector<AlertTransmitterLocation> {
    private val downstream: FlowCollector<AlertTransmitterLocation> = back
    override suspend fun emit(value: AlertTransmitterLocation) {
        // Non-matching updates are discarded silently.
        if (value.alertId == alertId) {
            downstream.emit(value)
        }
    }
}
