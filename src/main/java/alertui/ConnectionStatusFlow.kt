package alertui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each connection state to whether the connection is on
internal class ConnectionStatusFlow(
    private val source: OnGoingConnectionFlow,
) : Flow<Boolean?> {
    override suspend fun collect(collector: FlowCollector<Boolean?>) {
        // The source is already filtered to one alert, so only its states arrive.
        source.collect(ConnectionMapCollector(collector))
    }
}
