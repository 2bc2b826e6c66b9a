package alertui

import app.alert3.AlertConnectionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the connection states of the given alert
internal class OnGoingConnectionFlow(
    private val source: Flow<AlertConnectionState>,
    private val alertId: Long,
) : Flow<AlertConnectionState> {
    override suspend fun collect(collector: FlowCollector<AlertConnectionState>) {
        // Each collect subscribes to the source anew; other alerts' states are dropped, not
        // emitted.
        source.collect(ConnectionFilterCollector(collector, alertId))
    }
}
