package app.alertstate

import app.alert.PlaybackController

/**
 * Who is in alert: the name that the received-alert notification shows, from the alerts the
 * alert service knows.
 */
class AlertNotifier(private val alertService: PlaybackController) {

    /** The name of the user whose alert is [Request.alertId]; a failure for an alert not known yet. */
    fun fetch(request: Request): Result<String> {
        val alert = alertService.getCurrentAlertsFlow().value.firstOrNull { it.alertId == request.alertId }
            ?: return Result.failure(NoSuchElementException("Alert ${request.alertId} not known"))
        return Result.success(alert.userName)
    }

    data class Request(val alertId: Long)
}
