/*
 * Adapts a callback taking an alert ID into one taking an alert summary.
 */
package alerts.history

import app.resources.bookmarks.AlertItemSummary

private class TimestampCallback(
  private val callback: (Long?) -> Unit,
) : (AlertItemSummary) -> Unit {
  override fun invoke(item: AlertItemSummary) {
    callback(item.alertId)
  }
}
