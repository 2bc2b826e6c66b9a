/*
 * Relays each alert summary list change, in list order, to every listener in the public listeners
 * list. The list is first copied under the dispatcher's own lock, so the listeners run without
 * holding it.
 */
package listeners

import com.veldalia.warymexternlib.AlertSummary
import com.veldalia.warymexternlib.AlertSummaryChangeType
import com.veldalia.warymexternlib.IAlertSummaryListListener

class AlertSummaryListDispatcher : IAlertSummaryListListener {
    @JvmField
    var listeners: ArrayList<IAlertSummaryListListener> = ArrayList()

    override fun alertSummaryListChanged(
        alertSummary: AlertSummary,
        alertSummaryChangeType: AlertSummaryChangeType
    ) {
        val currList =
            synchronized(this@AlertSummaryListDispatcher) { listeners.toList() }
        for (listener in currList) {
            listener.alertSummaryListChanged(alertSummary, alertSummaryChangeType)
        }
    }
}
