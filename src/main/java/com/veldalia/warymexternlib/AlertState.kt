package com.veldalia.warymexternlib

/**
 * The possible status for an alert during its lifecycle:
 *
 * - ALERT_ROUTING: an alert is currently under routing
 * - ALERT_RECEIVED: the alert has been received by the server (includes the case where re-route has occurred after a comm problem)
 * - ALERT_MONITORED: the alert is being monitored by the server for the responder place
 * - ALERT_TERMINATED: the alert is over and terminated
 */
enum class AlertState {
    /**
     * Entries follow the alert lifecycle; reordering them changes each ordinal and the result of
     * compareTo.
     */
    ALERT_ROUTING,      // Remains green light at alerter side
    ALERT_RECEIVED,     // Switch to orange light at alerter side
    ALERT_MONITORED,    // Blink orange light at alerter side
    ALERT_TERMINATED    // Off at alerter side
}
