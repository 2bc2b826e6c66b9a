/*
 * Turns the filtered transmitter stream into a stream of locations; each collect call collects the
 * source again through a new LocationMapCollector.
 */
package alertui

import android.location.Location
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each transmitter location to its Location
internal class LocationFlow(
    private val source: TransmitterLocationFlow,
) : Flow<Location?> {
    override suspend fun collect(collector: FlowCollector<Location?>) {
        source.collect(LocationMapCollector(collector))
    }
}
