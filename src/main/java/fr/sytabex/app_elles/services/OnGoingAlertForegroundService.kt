/*
 * Keeps an active alert alive as a Wear ongoing activity while no screen is bound. While a client
 * is bound, the service stays in the background, and onBind and onRebind drop any foreground
 * notification. When the clients unbind outside a configuration change and the alert is active,
 * onUnbind posts an ongoing notification and moves to the foreground. Separately, onCreate
 * collects the alert's active flow through AlertStopObserver, which stops the service once that
 * flow emits false.
 */
package fr.sytabex.app_elles.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.res.Configuration
import android.os.Binder
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.lifecycle.lifecycleScope
import androidx.wear.ongoing.OngoingActivity
import androidx.wear.ongoing.Status

import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.alerts.AlertDataClient
import fr.sytabex.app_elles.ui.MainActivity

import kotlinx.coroutines.launch

import service.BaseLifecycleService

/**
 * Service permettant de dÃ©clencher une alerte en "Ongoing Activity" sur Wear (premier plan).
 */
class OnGoingAlertForegroundService : BaseLifecycleService() {

    // Binder de connection entre le service & l'application
    private val binder = ServiceBinder()

    lateinit var alertDataClient: AlertDataClient
    lateinit var notificationManager: NotificationManager
    /**
     * Set by onConfigurationChanged and cleared on bind or rebind. While true, onUnbind does not
     * go to the foreground.
     */
    private var changingConfiguration: Boolean = false

    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        // A client is attached, so the service leaves the foreground and its notification is
        // removed.
        stopForeground(STOP_FOREGROUND_REMOVE)
        changingConfiguration = false

        return binder
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        changingConfiguration = true
    }

    override fun onCreate() {
        super.onCreate()
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        lifecycleScope.launch {
            // collect suspends until lifecycleScope ends, so every isActive emission reaches
            // AlertStopObserver while the service lives.
            alertDataClient.alertState.isActive.collect(AlertStopObserver(service = this@OnGoingAlertForegroundService))
        }
    }

    override fun onRebind(intent: Intent) {
        super.onRebind(intent)
        stopForeground(STOP_FOREGROUND_REMOVE)
        changingConfiguration = false
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // The system will not recreate the service after killing it unless a start is pending.
        return START_NOT_STICKY
    }

    /**
     * Called when the system's foreground time allowance runs out; the service then stops itself.
     */
    override fun onTimeout(startId: Int) {
        super.onTimeout(startId)
        stopSelf()
    }

    override fun onUnbind(intent: Intent): Boolean {
        // Goes to the foreground only if isActive is exactly true and no configuration change
        // preceded this unbind. False or null does nothing.
        if (!changingConfiguration && alertDataClient.alertState.isActive.value == true) {
            val title = getString(R.string.ongoing_workout_notification_title)
            val contentText = getString(R.string.ongoing_workout_notification_content)
            val notificationChannel = NotificationChannel(
                "on_going_alert_channel",
                contentText,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(notificationChannel)

            // In expanded form the content string is the heading and the title string is the body,
            // matching setContentTitle and setContentText below.
            var continuousContentIntent = NotificationCompat.BigTextStyle()
            continuousContentIntent.bigText(title)
            continuousContentIntent.setBigContentTitle(contentText)

            val activityPendingIntent = PendingIntent.getActivity(
                this,
                0,
                Intent(this, MainActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE
            )

            val notificationBuilder = NotificationCompat.Builder(
                applicationContext, "on_going_alert_channel"
            )
                .setSmallIcon(R.mipmap.small_logo_simple)
                .setStyle(continuousContentIntent)
                .setContentTitle(contentText)
                .setContentText(title)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setDefaults(Notification.DEFAULT_ALL)
                .setCategory(Notification.CATEGORY_WORKOUT)
                .setOngoing(true)
                .addAction(R.drawable.ic_full_back, getString(R.string.return_to_widget), activityPendingIntent)

            val ongoingActivityName = Status.Builder()
            ongoingActivityName.addTemplate(title)
            val ongoingActivityStatus = ongoingActivityName.build()

            val pendingIntent = activityPendingIntent

            // OngoingActivity.apply must run before notificationBuilder.build() so that the built
            // notification carries the ongoing activity data. Both calls share the id 12345678
            // with startForeground.
            val ongoingActivity = OngoingActivity.Builder(
                applicationContext,
                12345678,
                notificationBuilder
            )
                .setStaticIcon(R.drawable.ic_full_back)
                .setTouchIntent(pendingIntent)
                .setStatus(ongoingActivityStatus)
                .build()

            ongoingActivity.apply(applicationContext)

            val notification = notificationBuilder.build()

            startForeground(12345678, notification)
        }
        // Returning true makes the system call onRebind, rather than onBind, when a client binds
        // again.
        return true
    }

    inner class ServiceBinder : Binder()
}
