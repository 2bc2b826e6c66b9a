/*
 * Describes one Android notification: its text, channel, id, tap intent, sound and actions, plus
 * an optional category, priority, large icon and small and large custom layouts. The nested
 * Builder collects values through mutable properties and two setter functions. build() then checks
 * the required ones and returns an immutable NotificationData, throwing if any of them is missing.
 */
package app.notification

import android.app.PendingIntent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat

data class NotificationData(
    val actions: List<NotificationCompat.Action>,
    val body: String,
    val category: String? = null,
    val channelId: String,
    val customNotificationLayoutSmall: RemoteViews? = null,
    val customNotificationLayoutLarge: RemoteViews? = null,
    val group: String,
    val largeIcon: Bitmap? = null,
    val notificationId: Int,
    val onlyOnce: Boolean,
    val pendingIntent: PendingIntent,
    val priority: Int? = null,
    val sound: Uri?,
    val title: String,
) {
    class Builder {
        /**
         * actions is a read-only empty list that cannot be reassigned, so every built notification
         * carries no actions.
         */
        val actions = listOf<NotificationCompat.Action>()
        var body: String? = null
        var channelId: String? = null
        /**
         * group and onlyOnce start with defaults, so build() never fails on them.
         */
        var group: String = "fr.sytabex.app_elles.GROUP_KEY_DEFAULT"
        var notificationId: Int? = null
        var onlyOnce: Boolean = false
        var pendingIntent: PendingIntent? = null
        var sound: Uri? = null
        var title: String? = null

        /**
         * body() and title() return Unit, so calls cannot be chained; set the other fields through
         * the properties directly.
         */
        fun body(body: String) {
            this.body = body
        }

        /**
         * Each error() throws IllegalStateException naming the first missing field in this order:
         * body, channelId, notificationId, pendingIntent, title. Fields the builder does not hold
         * (category, both layouts, largeIcon, priority) keep their null defaults, and sound may
         * stay null.
         */
        fun build() = NotificationData(
            actions = actions,
            body = body ?: error("body is required"),
            channelId = channelId ?: error("channelId is required"),
            group = group,
            notificationId = notificationId ?: error("notificationId is required"),
            onlyOnce = onlyOnce,
            pendingIntent = pendingIntent ?: error("pendingIntent is required"),
            sound = sound,
            title = title ?: error("title is required")
        )

        fun title(title: String) {
            this.title = title
        }
    }
}
