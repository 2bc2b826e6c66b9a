/*
 * Returns a coroutine block that may fetch the alert text by id and builds a DispatchActivity
 * intent carrying the alert type and id. It fills a custom text layout, posts a max-priority
 * notification on the alerts channel and then starts the audio player.
 */
package app.notify

import app.alertstate.AlertNotifier as AlertsRepository
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.ui.DispatchActivity
import kotlinx.coroutines.CoroutineScope
import app.notification.type.NotificationType

internal fun NotificationServiceImpl.alertReceivedNotificationBlock(
    alertId: Long?,
    notificationId: Int
): suspend CoroutineScope.() -> Unit {
    // Declared outside the lambda, so every run of the returned block shares this variable.
    // Because alertId is fixed for the block, it stays null whenever alertId is null.
    var alertText: String? = null
    return {
        if (alertId != null) {
            // A failed lookup leaves no text to show.
            alertText = alertsRepository.fetch(AlertsRepository.Request(alertId)).getOrNull()
        }
        val intent = Intent(context, DispatchActivity::class.java)
        intent.putExtra("type", NotificationType.WARY_ME_SOS_ON_GOING.value)
        intent.putExtra("sendDebugInfos", false)
        intent.putExtra("alertId", alertId)
        // notificationId is the request code and FLAG_UPDATE_CURRENT is set, so a later alert with
        // the same id replaces this intent's extras.
        val pendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val views = RemoteViews(context.packageName, R.layout.notification_text)
        alertText?.let { text ->
            views.setTextViewText(R.id.text, context.getString(R.string.alert_notification_text, text))
        }
        val builder = NotificationCompat.Builder(context, "CHANNEL_VELDALIA_SDK_ALERTS")
        builder.setSmallIcon(R.drawable.ic_notification)
        builder.setGroup("fr.sytabex.app_elles.GROUP_KEY_ALERTS")
        builder.setContentIntent(pendingIntent)
        builder.setCategory(NotificationCompat.CATEGORY_CALL)
        builder.setPriority(NotificationCompat.PRIORITY_MAX)
        builder.setCustomContentView(views)
        builder.setLights(Color.RED, 3000, 3000)
        builder.setVibrate(NotificationServiceImpl.VIBRATION_PATTERN)
        val notification = builder.build()
        // The notification is posted before the audio starts. Posting again with the same id
        // replaces the notification already shown.
        notificationManager.notify(notificationId, notification)
        audioPlayer.play()
    }
}
