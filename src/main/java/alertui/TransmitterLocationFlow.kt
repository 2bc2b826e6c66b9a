package alertui

import app.alert3.AlertTransmitterLocation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the transmitter locations of the given alert
internal class TransmitterLocationFlow(
    private val source: Flow<AlertTransmitterLocation>,
    private val alertId: Long,
) : Flow<AlertTransmitterLocation> {
    /**
     * Each collect subscribes to the source anew; other alerts' locations are dropped, not
     * emitted.
     */
    override suspend fun collect(collector: FlowCollector<AlertTransmitterLocation>) {
        source.collect(TransmitterFilterCollector(collector, alertId))
    }
}
