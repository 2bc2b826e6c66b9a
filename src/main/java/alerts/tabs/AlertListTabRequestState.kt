/*
 * Holds a tab request's nullable send state, which defaults to SENT.
 */
package alerts.tabs

data class AlertListTabRequestState(
	val tabRequestReceived: AlertSendState? = AlertSendState.SENT
)
