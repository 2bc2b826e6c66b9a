/*
 * Collects the alert service's token-refused flow for as long as the monitor's job runs, and calls
 * the logout use case with null on each true emission; false emissions do nothing.
 */
package alert.listeners

import kotlinx.coroutines.flow.FlowCollector

class AlertAuthTokenMonitorStartContinuation(private val monitor: AlertAuthenticationTokenMonitor) {

    suspend fun invokeSuspend(): Nothing = with(monitor) {
        alertService.getTokenRefusedFlow().collect(
            AlertAuthTokenEmitter(this)
        )
    }

    private class AlertAuthTokenEmitter(private val monitor: AlertAuthenticationTokenMonitor) :
        FlowCollector<Boolean> {
        override suspend fun emit(state: Boolean): Unit = with(monitor) {
            if (state) {
                tokenRepository.invoke(null)
            }
        }
    }
}
