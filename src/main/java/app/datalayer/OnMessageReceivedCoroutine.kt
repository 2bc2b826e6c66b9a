/*
 * Starts an alert on the service's alertService, marking the watch SOS button as its trigger.
 */
package app.datalayer

import app.alert3.AlertTriggerMode
import fr.sytabex.app_elles.wear.DataLayerListenerService

suspend fun onMessageReceivedCoroutine(service: DataLayerListenerService) {
    service.alertService.startAlert(AlertTriggerMode.WATCH_SOS_BUTTON)
}
