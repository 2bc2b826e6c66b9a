/*
 * Builds the accessories notification. It first tells the message listener to cancel, then
 * assembles a default-priority notification whose tap opens the "accessories" deep link through
 * DispatchActivity.
 */
package app.notifications2

import android.app.Notification
import android.content.Context
import app.R
import app.di.AppContextProvider
import app.notification.MessageEventListener
import fr.sytabex.app_elles.ui.DispatchActivity
import androidx.core.app.NotificationCompat

class AccessoriesNotifications(
    private val owner: AppContextProvider,
    private val notificationService: MessageEventListener
) {

    fun buildNotification(context: Context): Notification {
        notificationService.onCancel()

        val builder = NotificationCompat.Builder(context, "CHANNEL_ID_ACCESSORIES")
        builder.setSmallIcon(R.drawable.ic_notification)
        builder.setContentTitle(context.getString(R.string.accessories_notification_title))
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
        builder.setContentText(null)
        // The pending intent uses the provider's context rather than the context argument, and
        // passes the request code as written.
        builder.setContentIntent(DispatchActivity.DeepLinkIntents.createPendingIntent(
            owner.context,
            "accessories",
            24432204
        ))

        return builder.build()
    }
}
