/*
 * Receives Firebase Cloud Messaging pushes and handles two kinds of callback. For a message, it
 * maps the data payload to a NotificationType and passes that type and the raw data to the
 * injected MessageEventListener. For a new push token, it starts the device token update use case.
 * The fields are injected by hand in onCreate, and notification payloads are only logged.
 */
package fr.sytabex.app_elles.services.notifications

import android.annotation.SuppressLint
import android.app.Service
import dagger.MembersInjector
import dagger.hilt.android.internal.managers.ServiceComponentManager
import app.devices.UpdateDevicePushNotificationTokenUseCase
import app.notification.MessageEventListener
import app.notification.type.NotificationType
import app.network.authenticated.AuthenticatedRetrofitService
import app.logging.Logging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import fr.sytabex.appelles.core.model.notifications.MessageInformation
import javax.inject.Inject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@SuppressLint("MissingFirebaseInstanceTokenRefresh")
class AppEllesFirebaseMessagingService : FirebaseMessagingService() {
    @Inject
    lateinit var authenticatedRetrofitService: AuthenticatedRetrofitService

    @Inject
    lateinit var notificationService: MessageEventListener

    @Inject
    lateinit var updateDevicePushNotificationTokenUseCase: UpdateDevicePushNotificationTokenUseCase

    override fun onCreate() {
        // The generated component is cast to a MembersInjector and fills this service's @Inject
        // lateinit fields; the callbacks read those fields, which would throw if they were left
        // unset.
        @Suppress("UNCHECKED_CAST")
        (ServiceComponentManager(this).generatedComponent() as MembersInjector<Service>).injectMembers(this)
        // Injection runs before the superclass setup, so the fields are ready before any later
        // callback uses them.
        super.onCreate()
    }

    /**
     * Notification service on NEW messageAlerts.
     *
     * @param remoteMessage Message received.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Log info
        Logging.logger.info(
            "From: %s",
            remoteMessage.from
        )

        // Notification payload, if any
        val notificationPayload: RemoteMessage.Notification? = remoteMessage.notification
        // An empty data map skips the whole mapping and forwarding block, so such a message only
        // produces log lines.
        val dataPayload: Map<String, String> = remoteMessage.data

        // Check if message contains a data payload.
        if (dataPayload.isNotEmpty()) {

            // Log data
            Logging.logger.info(
                "Message data payload: %s",
                remoteMessage.data,
            )

            // Select a notification type for notification service
            val notificationType = when {
                // An "origin" entry with exactly this value wins over any notification_type entry
                // in the same payload.
                dataPayload?.get("origin") == "VeldaLia" -> NotificationType.WARY_ME_NOTIF
                dataPayload != null -> {
                    // The entry is compared with each type's value string. A value equal to
                    // SECTOR_UPDATED.value gives SECTOR_UPDATED, while a missing key or an
                    // unmatched string gives UNKNOWN.
                    when (dataPayload["notification_type"]) {
                        NotificationType.INVITATION_ACCEPTED.value -> NotificationType.INVITATION_ACCEPTED
                        NotificationType.INVITATION_RECEIVED.value -> NotificationType.INVITATION_RECEIVED
                        NotificationType.RELATION_DELETED.value -> NotificationType.RELATION_DELETED
                        NotificationType.SECTOR_UPDATED.value -> NotificationType.SECTOR_UPDATED
                        NotificationType.USER_ROLE_CHANGED.value -> NotificationType.USER_ROLE_CHANGED
                        null -> NotificationType.UNKNOWN
                        else -> NotificationType.UNKNOWN
                    }
                }

                else -> NotificationType.UNKNOWN
            }

            // Send information to notification service
            notificationService.onMessageReceived(
                MessageInformation(
                    type = notificationType,
                    data = remoteMessage.data
                )
            )
        }

        // Check if message contains a notification payload.
        notificationPayload?.let {
            // The notification body is logged here and never forwarded to the listener.
            Logging.logger.info("Message Notification Body: %s", it.body)
        }
    }

    /**
     * Called when a new push token is issued; sends it to the backend.
     */
    override fun onNewToken(token: String) {
        Logging.logger.info("Refreshed token")

        // The update runs in a coroutine, so onNewToken returns without waiting for the use case
        // to finish.
        GlobalScope.launch {
            updateDevicePushNotificationTokenUseCase(null)
        }
    }
}
