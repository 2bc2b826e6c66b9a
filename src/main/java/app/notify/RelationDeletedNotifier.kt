/*
 * Reloads the stored user on the service's IO context, then builds and shows a relation-deleted
 * notification whose id and tap intent use relationRef.
 */
package app.notify

import app.notification.NotificationData
import app.notification.type.NotificationType
import kotlinx.coroutines.withContext

class RelationDeletedNotifier(
    private val service: NotificationServiceImpl,
    private val relationRef: Int,
    private val angelName: String?,
    private val title: String?,
    private val contentText: String?,
) {

    suspend fun send() {
        // withContext suspends until the reload ends, so the notification is built only after it.
        withContext(service.contextProvider.io) {
            service.usersRepository.refreshUser()
        }

        val intent = NotificationServiceImpl.createPendingIntent(
            service,
            relationRef,
            if (angelName != null) {
                NotificationType.RELATION_DELETED_BY_ANGEL.value
            } else {
                NotificationType.RELATION_DELETED_BY_PROTECTED_USER.value
            }
        )

        val notificationData = NotificationData.Builder().apply {
            notificationId = relationRef
            channelId = "CHANNEL_INVITATIONS"
            group = "fr.sytabex.app_elles.GROUP_KEY_DEFAULT"
            // The qualified this picks the notifier's title, which the builder's own title
            // property would otherwise shadow.
            this.title = this@RelationDeletedNotifier.title
            body = contentText
            pendingIntent = intent
            sound = android.media.RingtoneManager.getDefaultUri(
                android.media.RingtoneManager.TYPE_NOTIFICATION
            )
        }.build()

        service.showNotification(notificationData)
    }
}
