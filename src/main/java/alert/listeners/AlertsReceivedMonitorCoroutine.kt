/*
 * Collects the alert service's current alerts, reduces each list to a set of alert ids, and calls
 * onEndTimeChanged once per id as a Long. Duplicate ids within one emission are therefore notified
 * only once.
 */
package alert.listeners

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map

class AlertsReceivedMonitorCoroutine(private val monitor: AlertsReceivedMonitor) {

    suspend fun invokeSuspend(): Unit = with(monitor) {
        alertService.getAlertsCurrentStateFlow().map { alerts -> alerts.map { it.alertId }.toSet() }.collect(
            AlertsReceivedEmitter(this)
        )
    }

    private class AlertsReceivedEmitter(private val monitor: AlertsReceivedMonitor) :
        FlowCollector<Set<Number>> {
        override suspend fun emit(state: Set<Number>): Unit = with(monitor) {
            state.forEach {
                notificationService.onEndTimeChanged(it.toLong())
            }
        }
    }
}
