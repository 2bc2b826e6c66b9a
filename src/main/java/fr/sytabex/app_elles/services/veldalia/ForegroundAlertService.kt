/*
 * Keeps the app in the foreground while an alert runs, behind a silent notification that opens
 * DispatchActivity when tapped. onCreate injects dependencies, creates the notification channel,
 * registers a listener on AlertService and then calls startForeground. That listener calls
 * stopSelf once the alert state becomes ALERT_TERMINATED. onDestroy unregisters the listener and
 * removes the notification, so AlertService keeps no reference to a dead service.
 */
package fr.sytabex.app_elles.services.veldalia

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.veldalia.warymexternlib.AlertState

import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.ui.DispatchActivity

import di.DaggerForegroundAlertServiceComponent

import modules.ApplicationModule
import modules.ServiceModule

import listener.AlertServiceListener

import alert.AlertService

import javax.inject.Inject

class ForegroundAlertService : Service() {

    companion object {
        /**
         * Fixed ID, so calling startForeground again replaces the same notification instead of
         * adding another.
         */
        private const val NOTIFICATION_ID = 54321
        private const val CHANNEL_ID_FOREGROUND_INFO = "CHANNEL_ID_FOREGROUND_INFO"
    }

    @Inject
    lateinit var alertService: AlertService

    // Stops the service once the running alert has ended.
    private val alertListener = object : AlertServiceListener {
        override fun onAlertStateChanged(timestamp: Long, alertState: AlertState) {
            if (alertState == AlertState.ALERT_TERMINATED) {
                stopSelf()
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        DaggerForegroundAlertServiceComponent.builder()
            .appComponent(AppEllesApplication.appComponent(this))
            .applicationModule(ApplicationModule(applicationContext as AppEllesApplication))
            .serviceModule(ServiceModule(this))
            .build()
            .inject(this)
        // The channel is created before the notification is built, because that notification names
        // this channel ID.
        createForegroundChannel()
        alertService.addListener(alertListener)
        startForegroundNotification()
    }

    override fun onDestroy() {
        alertService.removeListener(alertListener)
        // Passing true also removes the ongoing notification, not just the foreground state.
        stopForeground(true)
        super.onDestroy()
    }

    private fun createForegroundChannel() {
        val name = getString(R.string.notifications_channel_foreground_info_name)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(
                CHANNEL_ID_FOREGROUND_INFO,
                name,
                NotificationManager.IMPORTANCE_DEFAULT,
            ).apply {
                description = getString(R.string.notifications_channel_foreground_info_description)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                // Sound, lights and vibration are all off, so the ongoing notice stays silent even
                // at default importance.
                setSound(null, null)
                enableLights(false)
                enableVibration(false)
            }
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun startForegroundNotification() {
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
        // reused and its extras are replaced. FLAG_IMMUTABLE is only added from API 23, where the
        // flag exists.
        val startMainActivityPendingIntent = PendingIntent.getActivity(
            this, 0, DispatchActivity.newIntent(this),
            PendingIntent.FLAG_UPDATE_CURRENT or
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0,
        )

        val builder = NotificationCompat.Builder(this, CHANNEL_ID_FOREGROUND_INFO)
            .setContentTitle(getString(R.string.notification_foreground_info_title))
            .setContentText(getString(R.string.notification_foreground_info_text))
            .setSmallIcon(R.drawable.ic_stat_foreground_service)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(startMainActivityPendingIntent)
            .setSound(null)
            .setStyle(
                NotificationCompat.BigTextStyle().bigText(
                    getString(R.string.notification_foreground_info_text_details),
                ),
            )

        // From API 30 the service declares location and microphone foreground types. Below that,
        // the overload without a type is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            startForeground(
                NOTIFICATION_ID, builder.build(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE,
            )
        } else {
            startForeground(NOTIFICATION_ID, builder.build())
        }
    }
}
