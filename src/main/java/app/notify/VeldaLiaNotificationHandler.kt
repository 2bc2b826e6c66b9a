package app.notify

import fr.sytabex.appelles.core.model.notifications.MessageInformation

/**
 * Processes a "wary me" notification.
 *
 * The `data` payload of the notification may contain an `eventType` key; when it
 * is `"SOS_ONGOING"`, the optional `alertId` is handed to the service.
 */
class VeldaLiaNotificationHandler(
    private val service: NotificationServiceImpl,
    private val information: MessageInformation
) {

    /**
     * Dispatches to the appropriate handler based on the notification payload.
     */
    suspend fun handle() {
        // This runs for every notification, even when the payload has no eventType.
        service.playbackController.activate()
        service.playbackController.pushNotificationReceived()

        // Check for a typed event within the data payload
        val eventType = information.data?.get("eventType")
        if (eventType == "SOS_ONGOING") {
            // A missing or non-numeric alertId becomes null and is still passed on.
            val alertId = information.data?.get("alertId")?.toLongOrNull()
            service.handleSosOngoing(alertId)
        }
    }
}
