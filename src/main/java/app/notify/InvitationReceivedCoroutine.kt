/*
 * Builds a coroutine block that refreshes the stored user on the IO dispatcher. It then finds the
 * inviting protected user among the saved user's pending relationships and posts an
 * invitations-channel notification whose body holds that name and a global label string. The id is
 * made from the INVITATION_RECEIVED value and protectedUserId.
 */
package app.notify

import android.media.RingtoneManager
import fr.sytabex.app_elles.R
import fr.sytabex.appelles.core.model.users.ProtectedUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import app.notification.NotificationData
import app.notification.type.NotificationType
import app.model.AngelRelationshipStatus

/**
 * Only returns the block; the caller decides where and when it runs. A missing user or a missing
 * match gives an empty name, and the notification is not skipped.
 */
internal fun NotificationServiceImpl.invitationReceivedBlock(protectedUserId: Int): suspend CoroutineScope.() -> Unit = {
    // Refreshes the saved user before reading it.
    withContext(contextProvider.io) { usersRepository.refreshUser() }
    val title = context.getString(R.string.notifications_invitation_received_title)
    val user = usersRepository.getSavedUser()
    val displayName = if (user != null) {
        // Users who invited the saved user and are still waiting for an answer.
        val protectedUsers = ArrayList<ProtectedUser>()
        // Keeps only relationships where the saved user is the angel and the status is PENDING. A
        // null relationship list leaves protectedUsers empty.
        user.angelRelationships
            ?.filter { it.angel.id == user.id && it.status == AngelRelationshipStatus.PENDING }
            ?.mapTo(protectedUsers) { it.protectedUser }
        // toSet().toList() removes equal duplicates and keeps the order in which they first
        // appear. firstOrNull then returns the first protected user whose id matches.
        protectedUsers.toSet().toList().firstOrNull { it.id == protectedUserId }?.displayName ?: ""
    } else {
        ""
    }
    val globalLabel = context.getString(R.string.global_casemajuscule)
    val body = context.getString(R.string.notifications_invitation_received_body, displayName, globalLabel)
    val type = NotificationType.INVITATION_RECEIVED
    val notificationId = NotificationServiceImpl.notificationId(type.value, protectedUserId)
    val builder = NotificationData.Builder()
    builder.notificationId = notificationId
    builder.channelId = "CHANNEL_INVITATIONS"
    builder.group = "fr.sytabex.app_elles.GROUP_KEY_DEFAULT"
    builder.title = title
    builder.body = body
    builder.pendingIntent = buildPendingIntent(notificationId, type.value)
    builder.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    showNotification(builder.build())
}
