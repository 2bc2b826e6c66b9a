package alertui

import app.alert3.AlertConnectionState
import kotlinx.coroutines.flow.FlowCollector

// Maps each connection state to whether the connection is on
internal class ConnectionMapCollector(
    back: FlowCollector<Boolean?>,
) : FlowCollector<AlertConnectionState> {
    private val downstream: FlowCollector<Boolean?> = back

    override suspend fun emit(value: AlertConnectionState) {
        // One Boolean per state, in source order; repeated values are not collapsed.
        downstream.emit(value.connectionOn)
    }
}
