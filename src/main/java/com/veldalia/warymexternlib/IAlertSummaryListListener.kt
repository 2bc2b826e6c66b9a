package com.veldalia.warymexternlib

/**
 * Called after the SDK list has already changed. The summary is non-null, so it is passed even for
 * ALERT_DELETED.
 */
interface IAlertSummaryListListener {

    /**
     * It corresponds to the implementation of the changes that need to be done in the view once
     * the changes in the SDK list are done. This method provides the type of alert summary list
     * change done.
     * @param alertSummary is the alert summary just added or modified
     * @param alertSummaryChangeType is the alert summary list change type that have been done,
     * See AlertSummaryChangeType definition
     */
    fun alertSummaryListChanged(alertSummary : AlertSummary, alertSummaryChangeType : AlertSummaryChangeType)
}
