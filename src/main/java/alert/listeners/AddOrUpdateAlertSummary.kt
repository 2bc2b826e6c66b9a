/*
 * Sends the summary through the alert use cases; on success it calls removeAlertSummary for that
 * alert id, then appends the returned item to alertSummaries, and on failure the list stays
 * untouched.
 */
package alert.listeners

import app.alerts2.DetectedBeaconsCollector
import app.resources.bookmarks.AlertItemSummary
import com.veldalia.warymexternlib.AlertSummary

class AddOrUpdateAlertSummary(private val service: VeldaLiaService, private val summary: AlertSummary) {
    suspend operator fun invoke(): Result<AlertItemSummary> {
        return service.alertUseCases.addOrUpdate(DetectedBeaconsCollector.Request(summary)).onSuccess {
            service.removeAlertSummary(summary.alertId)
            service.alertSummaries.value = service.alertSummaries.value + it
        }
    }
}
