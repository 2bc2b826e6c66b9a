package alertui

import app.alert3.AlertConnectionState
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the connection states of the given alert
internal class ConnectionFilterCollector(back: FlowCollector<AlertConnectionState>, private val alertId: Long) : FlowCollector<AlertConnectionState> {
    private val downstream: FlowCollector<AlertConnectionState> = back
    override suspend fun emit(value: AlertConnectionState) {
        // Matches on alertId alone; a non-matching state returns without emitting anything
        // downstream.
        if (value.alertId == alertId) {
            downstream.emit(value)
        }
    }
}
