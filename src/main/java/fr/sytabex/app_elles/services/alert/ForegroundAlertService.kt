package fr.sytabex.app_elles.services.alert

import android.content.Intent
import android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
import android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import alert.listeners.BaseAlertService
import app.alert.PlaybackController
import app.alert.PlaybackListener
import app.alert3.AlertType
import app.notification.MessageEventListener
import app.permission.ForegroundServiceChecks
import app.logging.Logging
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.ui.DispatchActivity
import javax.inject.Inject

/**
 * Service that can run on the foreground
 * to make the application survive in background mode.
 */
class ForegroundAlertService : BaseAlertService() {
    companion object {
        /**
         * Zero declares no foreground service type.
         */
        private const val DEFAULT_FLAG = 0
    }

    /**
     * Notification service on NEW messageAlerts.
     */
    @Inject
    lateinit var notificationService: MessageEventListener

    /**
     * Alert service on per-type alert events.
     */
    @Inject
    lateinit var alertService: PlaybackController

    /**
     * On bind event callback.
     *
     * This service will not use bindings.
     *
     * @param intent Intent element.
     * @return Always null.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * On create event callback.
     *
     * Make the application notification on the system notification area.
     */
    override fun onCreate() {
        // Although alertListener is declared further down, it is initialized at construction, so
        // it is already set when registered at the end of this method.
        super.onCreate()

        // prepare the notification service
        notificationService.onConfirm()

        // create notification
        val notification = NotificationCompat.Builder(
            this,
            "CHANNEL_ID_FOREGROUND_INFO",
        ).apply {
            setContentTitle(getString(R.string.foreground_notification_title))
            setContentText(getString(R.string.foreground_notification_message))
            setSmallIcon(R.drawable.sytabex_icon)
            priority = NotificationCompat.PRIORITY_DEFAULT
            // Tapping the notification opens DispatchActivity.
            setContentIntent(
                DispatchActivity.DeepLinkIntents.createPendingIntent(application, "", 0)
            )
            setLargeIcon(null as android.graphics.Bitmap?)
            setStyle(
                NotificationCompat.BigTextStyle().bigText(
                    getString(R.string.foreground_notification_details)
                )
            )
        }.build()

        // start foreground depending on the SDK version and capabilities
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Foreground service types exist from API 29. Each type is requested only when its
            // permission check passes, and both together when both pass.
            if (ForegroundServiceChecks.isLocationForegroundAllowed(this)
                && ForegroundServiceChecks.isMicrophoneForegroundAllowed(this)
            ) {
                // Every branch uses the same non-zero notification id, 54321, so all paths post
                // the same notification; startForeground rejects id 0.
                ServiceCompat.startForeground(
                    this,
                    54321,
                    notification,
                    FOREGROUND_SERVICE_TYPE_LOCATION or
                            FOREGROUND_SERVICE_TYPE_MICROPHONE,
                )
            } else if (ForegroundServiceChecks.isLocationForegroundAllowed(this)) {
                ServiceCompat.startForeground(
                    this,
                    54321,
                    notification,
                    FOREGROUND_SERVICE_TYPE_LOCATION,

                    )
            } else if (ForegroundServiceChecks.isMicrophoneForegroundAllowed(this)) {
                ServiceCompat.startForeground(
                    this,
                    54321,
                    notification,
                    FOREGROUND_SERVICE_TYPE_MICROPHONE,
                )
            } else {
                // From API 34 no typeless start is attempted; without either permission the
                // service stops itself instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    Logging.logger.warn("Neither location permission or record audio permission not granted. No need to start a foreground service.")
                    stopSelf()
                } else {
                    // On API 29 to 33 the service still goes foreground, but with no type.
                    ServiceCompat.startForeground(
                        this,
                        54321,
                        notification,
                        DEFAULT_FLAG,
                    )
                }
            }
        } else {
            // Below API 29 the type argument is ignored.
            ServiceCompat.startForeground(
                this,
                54321,
                notification,
                DEFAULT_FLAG,
            )
        }

        // listen to alert setting changes
        alertService.addListener(alertListener)
    }

    /**
     * On destroy event callback.
     *
     * Destroy foreground when service is being killed.
     */
    override fun onDestroy() {
        // stop listening to alert setting changes
        alertService.removeListener(alertListener)

        // The int-flag overload exists from API 24. STOP_FOREGROUND_REMOVE also removes the
        // notification, as passing true does on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            @Suppress("DEPRECATION")
            stopForeground(true)
        }
        // The base class is torn down last, after the listener is removed and the foreground state
        // is dropped.
        super.onDestroy()
    }

    /**
     * Listener stopping the service
     * when the alerts get disabled.
     */
    private val alertListener = object : PlaybackListener {
        override fun onPlayingChanged(enabled: Boolean) {
            // Only disabling acts; enabling leaves the service as it is.
            if (!enabled) {
                stopSelf()
            }
        }

        // The service reacts only to the alerts-enabled switch; these events are ignored.
        override fun onErrorOccurred(alertType: AlertType) {
        }

        override fun onProtectionStatusChanged(enabled: Boolean) {
        }

        override fun onBufferingChanged(enabled: Boolean) {
        }
    }
}
