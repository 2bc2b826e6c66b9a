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
        val updateSettings = service.sensorUseCase.startAlert(alert)
        // Only a successfully started alert is reported to analytics
        if (updateSettings.isSuccess) {
            service.analyticsService.trackAlertSent(alert.value)
        }
    }
}

/** Raises the alert of an additional trigger mode from the service that caught it. */
suspend fun startAlert(service: AdditionalTriggerModesService, alert: AlertTriggerMode) =
    StartAlertContinuation(service, alert).start()
