/*
 * Builds a coroutine block that refreshes the stored user on the IO dispatcher and looks up the
 * accepted angel whose id matches to get its display name. It then posts a notification on the
 * invitations channel. Both the notification id and the pending intent come from the
 * INVITATION_ACCEPTED type value combined with angelId, so each angel gets its own notification.
 */
package app.notify

import android.media.RingtoneManager
import fr.sytabex.app_elles.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import app.notification.NotificationData
import app.notification.type.NotificationType

/**
 * If the saved user is null, or no accepted angel has angelId, the name is an empty string and the
 * notification is still shown.
 */
internal fun NotificationServiceImpl.invitationAcceptedBlock(angelId: Int): suspend CoroutineScope.() -> Unit = {
    // Refreshes the saved user before reading it.
    withContext(contextProvider.io) { usersRepository.refreshUser() }
    val title = context.getString(R.string.notifications_invitation_accepted_title)
    val angelName = usersRepository.getSavedUser()
        ?.getAcceptedAngels()
        ?.firstOrNull { it.id == angelId }
        ?.displayName
        ?: ""
    val body = context.getString(R.string.notifications_invitation_accepted_body, angelName)
    val notificationId = NotificationServiceImpl.notificationId(NotificationType.INVITATION_ACCEPTED.value, angelId)
    val builder = NotificationData.Builder()
    builder.notificationId = notificationId
    builder.channelId = "CHANNEL_INVITATIONS"
    builder.group = "fr.sytabex.app_elles.GROUP_KEY_DEFAULT"
    builder.title = title
    builder.body = body
    builder.pendingIntent = buildPendingIntent(notificationId, NotificationType.INVITATION_ACCEPTED.value)
    builder.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    showNotification(builder.build())
}
