/*
 * Stops the given service when the collected flow emits false. True and null leave it running.
 */
package fr.sytabex.app_elles.services

import kotlinx.coroutines.flow.FlowCollector

class AlertStopObserver(
    private val service: OnGoingAlertForegroundService
) : FlowCollector<Boolean?> {
    override suspend fun emit(value: Boolean?) {
        if (value == false) {
            service.stopSelf()
        }
    }
}
