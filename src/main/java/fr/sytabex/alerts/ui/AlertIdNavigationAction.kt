/*
 * A function object that opens the alert-receiver screen for a given alert id through the
 * activity's navigator.
 */
package fr.sytabex.alerts.ui

class AlertIdNavigationAction(
  private val activity: AlertsHistoryActivity
) : ( Long) -> Unit {
  override fun invoke(alertId: Long) {
    activity.screensNavigator.openAlertReceiver(
      alertId
    )
  }
}
