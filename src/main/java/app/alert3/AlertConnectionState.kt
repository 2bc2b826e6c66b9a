/*
 * Pairs an alert id with whether its connection is currently on.
 */
package app.alert3

data class AlertConnectionState(
    val alertId: Long,
    val connectionOn: Boolean
)
