/*
 * Kinds of change reported through IAlertSummaryListListener.alertSummaryListChanged.
 */
package com.veldalia.warymexternlib

enum class AlertSummaryChangeType {
    ALERT_ADDED_TO_LIST,
    ALERT_MODIFIED,
    ALERT_DELETED,
}
