/*
 * Clears the activity's pending tab request by replacing it with one that holds no tab, so it is
 * not applied again.
 */
package fr.sytabex.alerts.ui

import alerts.tabs.AlertListTabRequestState

class ConsumeTabRequestAction(
  private val activity: AlertsHistoryActivity
) : () -> Unit {
  override fun invoke() {
    activity.tabRequestState.value = AlertListTabRequestState(
      null
    )
  }
}
