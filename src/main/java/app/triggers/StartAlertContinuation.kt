package app.triggers

import app.alert3.AlertTriggerMode
import fr.sytabex.app_elles.services.triggers.AdditionalTriggerModesService

internal class StartAlertContinuation(
    private val service: AdditionalTriggerModesService,
    private val alert: AlertTriggerMode,
) {
    /**
     * Passes the trigger mode to the alert service; a failed update is dropped silently, since
     * start returns nothing.
     */
    suspend fun start() {
        val updateSettings = service.alertService.updateSettings(alert)
        // Only a successfully started alert is reported to analytics
        if (updateSettings.isSuccess) {
            service.analyticsService.trackAlertSent(alert.value)
        }
    }
}
