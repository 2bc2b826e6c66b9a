/*
 * A function object that closes the alerts history activity when invoked.
 */
package fr.sytabex.alerts.ui

class FinishActivityAction(
  private val activity: AlertsHistoryActivity
) : () -> Unit {
  override fun invoke() {
    activity.finish()
  }
}
