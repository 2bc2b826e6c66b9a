/*
 * Builds and shows the app's notifications and answers the push and alert events it is handed.
 * Three channels are created as soon as the instance is built; the accessory and foreground-info
 * channels are created only when onCancel and onConfirm() run. Push messages come in through
 * onMessageReceived, which reads ids from the message data and launches a handler on the service's
 * own scope, handing several handlers this service itself. Notifications are shown through
 * showNotification, and their ids come from notificationId, so a second notification with the same
 * type and id replaces the first and can be cancelled by computing the id again.
 */
package app.notify

import alert.listeners.AlertReceivedAudioPlayer
import analytics.AnalyticsEvents
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.alert.PlaybackController
import app.alertstate.AlertNotifier
import app.coroutines.CoroutinesDispatcherProvider
import app.logging.Logging
import app.notification.MessageEventListener
import app.notification.NotificationData
import app.notification.type.NotificationType
import app.sectors.SectorUpdateScheduler
import app.storage.UsersRepository
import app.user2.CacheService
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.ui.DispatchActivity
import fr.sytabex.appelles.core.model.notifications.MessageInformation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The app's notifications: the push messages of the backend and of the alert SDK, the received
 * alerts, the alert-deletion reminders and the "open the app" notice. Its channels are created
 * once, when the graph builds this single instance.
 */
class NotificationServiceImpl(
    internal val audioPlayer: AlertReceivedAudioPlayer,
    internal val playbackController: PlaybackController,
    private val analyticsService: AnalyticsEvents,
    internal val context: Application,
    internal val contextProvider: CoroutinesDispatcherProvider,
    internal val alertsRepository: AlertNotifier,
    internal val notificationManager: NotificationManagerCompat,
    private val sectorUpdateScheduler: SectorUpdateScheduler,
    internal val usersRepository: UsersRepository,
) : MessageEventListener, CacheService<String> {

    /**
     * The SupervisorJob keeps one failing handler from cancelling the scope or the other handlers
     * launched on it; work runs on the provider's default dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + contextProvider.default)

    /**
     * On Android 8 and later a notification needs an existing channel, so these three are created
     * before anything can be posted to them.
     */
    init {
        createChannel(CHANNEL_INVITATIONS, R.string.notifications_channel_invitations_name, NotificationManager.IMPORTANCE_DEFAULT)
        createChannel(CHANNEL_ALERTS, R.string.notifications_channel_alerts_name, NotificationManager.IMPORTANCE_HIGH)
        createChannel(CHANNEL_REMINDERS, R.string.notifications_channel_reminders_name, NotificationManager.IMPORTANCE_DEFAULT)
    }

    /**
     * Channels exist only from Android O on, so earlier versions return at once; the description
     * is set only when a resource is given.
     */
    private fun createChannel(id: String, nameRes: Int, importance: Int, descriptionRes: Int? = null) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val channel = NotificationChannel(id, context.getString(nameRes), importance)
        descriptionRes?.let { channel.description = context.getString(it) }
        notificationManager.createNotificationChannel(channel)
    }

    /** The push message of each type, as AppEllesFirebaseMessagingService hands it on. */
    override fun onMessageReceived(message: MessageInformation) {
        // A message without data gets an empty map, so every key lookup below yields null and the
        // id-based cases are skipped.
        val data = message.data.orEmpty()
        when (message.type) {
            // An id is parsed with toIntOrNull: "42" launches the block with 42, while a missing
            // or non-numeric value such as "abc" launches nothing.
            NotificationType.INVITATION_ACCEPTED ->
                data[KEY_ANGEL_ID]?.toIntOrNull()?.let { scope.launch(block = invitationAcceptedBlock(it)) }
            NotificationType.INVITATION_RECEIVED ->
                data[KEY_PROTECTED_USER_ID]?.toIntOrNull()?.let { scope.launch(block = invitationReceivedBlock(it)) }
            // Only the relation id is required; the angel name, title and body may each be null
            // and are passed on as they are.
            NotificationType.RELATION_DELETED -> data[KEY_RELATION_ID]?.toIntOrNull()?.let { relationId ->
                scope.launch {
                    RelationDeletedNotifier(this@NotificationServiceImpl, relationId, data[KEY_ANGEL_NAME], data[KEY_TITLE], data[KEY_BODY]).send()
                }
            }
            // This case needs nothing from the data, so it runs even when the message data is
            // empty.
            NotificationType.USER_ROLE_CHANGED -> scope.launch { UserRoleChangedCollector(this@NotificationServiceImpl).collect() }
            // Unlike the other cases, this one runs on the calling thread rather than on the
            // scope.
            NotificationType.SECTOR_UPDATED -> sectorUpdateScheduler.execute(null)
            // The whole message is handed to the handler, not just values picked from its data.
            NotificationType.WARY_ME_NOTIF -> scope.launch { VeldaLiaNotificationHandler(this@NotificationServiceImpl, message).handle() }
            else -> Logging.w("Push message of type ${message.type} not handled")
        }
    }

    /** Shows the received alert [alertId] (an SOS of a protected user). */
    fun handleSosOngoing(alertId: Long?) {
        // A null alert id counts as 0, and toInt keeps only the low 32 bits, so 4294967297L
        // becomes 1 and shares an id with alert 1.
        val notificationId = notificationId(NotificationType.WARY_ME_SOS_ON_GOING.value, alertId?.toInt() ?: 0)
        scope.launch(block = alertReceivedNotificationBlock(alertId, notificationId))
    }

    /** A live received alert: its notification is shown. */
    override fun onEndTimeChanged(endTime: Long?) = handleSosOngoing(endTime)

    /** The received alert is opened: its notification goes. */
    override fun onStartTimeChanged(startTime: Long?) {
        // Uses the same derivation as handleSosOngoing, so the same value cancels exactly the
        // notification shown for it.
        notificationManager.cancel(notificationId(NotificationType.WARY_ME_SOS_ON_GOING.value, startTime?.toInt() ?: 0))
    }

    /** Prepares the channel of the accessories' (wristband, button) foreground notifications. */
    override fun onCancel() {
        // Only creates the channel; calling it again with the same id is allowed and posts
        // nothing.
        createChannel(
            CHANNEL_ACCESSORIES,
            R.string.notifications_channel_bracelet_name,
            NotificationManager.IMPORTANCE_DEFAULT,
            R.string.notifications_channel_bracelet_description
        )
    }

    /** Prepares the channel of the alert service's foreground notification. */
    override fun onConfirm() {
        // Only creates the channel; nothing is posted here.
        createChannel(
            CHANNEL_FOREGROUND_INFO,
            R.string.notifications_channel_foreground_info_name,
            NotificationManager.IMPORTANCE_DEFAULT,
            R.string.notifications_channel_foreground_info_description
        )
    }

    /** Reminds the user to delete the ended alert [alertId]; the notification opens the alert. */
    override fun onConfirm(alertId: Long) {
        // The id doubles as the PendingIntent request code, so each alert keeps its own intent.
        // The path is the deep-link string, a slash and the id, for example ".../7" for alert 7.
        // The analytics event is tracked even if showNotification drops the notification after a
        // SecurityException.
        val notificationId = notificationId(NotificationType.ALERT_DELETION_REMINDER.value, alertId.toInt())
        val path = context.getString(R.string.local_deeplink_action_view_alert_history) + "/" + alertId
        val builder = NotificationData.Builder()
        builder.notificationId = notificationId
        builder.channelId = CHANNEL_REMINDERS
        builder.title = context.getString(R.string.notifications_alert_deletion_reminder_title)
        builder.body = context.getString(R.string.notifications_alert_deletion_reminder_body)
        builder.pendingIntent = DispatchActivity.DeepLinkIntents.createPendingIntent(context, path, notificationId)
        showNotification(builder.build())
        analyticsService.trackAlertDeletionNotificationDisplayed()
    }

    /** A foreground service should run but the app is in the background: asks to open the app. */
    override fun onHide() {
        // The fixed id 0 allows only one such notice at a time; a repeat replaces it, and onlyOnce
        // keeps the replacement from sounding again while the notice is still showing.
        val notificationId = notificationId(NotificationType.OPEN_APP_REQUIRED.value, 0)
        val builder = NotificationData.Builder()
        builder.notificationId = notificationId
        builder.channelId = CHANNEL_REMINDERS
        builder.onlyOnce = true
        builder.title = context.getString(R.string.notifications_open_app_required_title)
        builder.body = context.getString(R.string.notifications_open_app_required_body)
        builder.pendingIntent = DispatchActivity.DeepLinkIntents.createPendingIntent(context, "", notificationId)
        showNotification(builder.build())
    }

    /** The account is gone: its notifications go too. */
    override fun onShow() = clear()

    /**
     * Cancels every notification the app has posted, whatever its type or channel.
     */
    override fun clear() {
        notificationManager.cancelAll()
    }

    /**
     * Does the same as onShow: all notifications are cancelled.
     */
    override fun onReset() = clear()

    /**
     * The delay is only logged and changes nothing.
     */
    override fun onDelayChanged(delay: Long) {
        Logging.d("Notification delay $delay ignored")
    }

    /** Opens DispatchActivity with the notification [type], as its "type" extra routes it. */
    fun buildPendingIntent(requestCode: Int, type: String): PendingIntent {
        // PendingIntents with the same component and request code are the same intent, so
        // FLAG_UPDATE_CURRENT lets a later call overwrite the "type" extra of an earlier one.
        // FLAG_IMMUTABLE is required from Android 12 on.
        val intent = Intent(context, DispatchActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("sendDebugInfos", false)
        return PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    fun showNotification(data: NotificationData) {
        // With no sound given, the default notification sound is used; on Android 8 and later the
        // channel's sound takes precedence. BigTextStyle shows the full body when the notification
        // is expanded.
        val builder = NotificationCompat.Builder(context, data.channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(data.title)
            .setContentText(data.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(data.body))
            .setGroup(data.group)
            .setContentIntent(data.pendingIntent)
            .setOnlyAlertOnce(data.onlyOnce)
            .setAutoCancel(true)
            .setSound(data.sound ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        // Actions are added in list order, which is the order their buttons appear in.
        data.actions.forEach { builder.addAction(it) }
        // If notify throws a SecurityException (for example when notifications are not allowed),
        // it is logged and the notification is dropped, and the caller carries on.
        try {
            notificationManager.notify(data.notificationId, builder.build())
        } catch (e: SecurityException) {
            Logging.error(e, "Notification permission not granted")
        }
    }

    companion object {
        /**
         * These ids name system channels, so the user's settings for a channel stay tied to its
         * id.
         */
        const val CHANNEL_INVITATIONS = "CHANNEL_INVITATIONS"
        const val CHANNEL_ALERTS = "CHANNEL_VELDALIA_SDK_ALERTS"
        const val CHANNEL_REMINDERS = "CHANNEL_REMINDERS"
        const val CHANNEL_ACCESSORIES = "CHANNEL_ID_ACCESSORIES"
        const val CHANNEL_FOREGROUND_INFO = "CHANNEL_ID_FOREGROUND_INFO"

        /** The data keys of the backend's push messages. */
        const val KEY_ANGEL_ID = "angelId"
        const val KEY_PROTECTED_USER_ID = "protectedUserId"
        const val KEY_RELATION_ID = "relationId"
        const val KEY_ANGEL_NAME = "angelName"
        const val KEY_TITLE = "title"
        const val KEY_BODY = "body"

        /**
         * Read as alternating off/on durations in milliseconds: no delay, then three one-second
         * buzzes separated by half-second pauses.
         */
        val VIBRATION_PATTERN = longArrayOf(0, 1000, 500, 1000, 500, 1000)

        /** One notification per type and id: a new one of the same pair replaces the old. */
        fun notificationId(type: String, id: Int): Int = 31 * type.hashCode() + id

        /**
         * Static entry point that delegates to the given instance's buildPendingIntent.
         */
        fun createPendingIntent(service: NotificationServiceImpl, requestCode: Int, type: String): PendingIntent =
            service.buildPendingIntent(requestCode, type)
    }
}
