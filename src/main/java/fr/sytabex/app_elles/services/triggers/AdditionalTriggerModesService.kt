/*
 * Runs a foreground service that listens for headset changes and power-button bursts while those
 * trigger modes are on, and starts an alert tagged with the matching mode when either fires.
 * onCreate creates the notification channel and posts the ongoing notification. It then either
 * stops at once when both modes are off, or launches two lifecycle-bound coroutines: one runs the
 * alert initialisation use case, and the other watches both enabled flags. On each flag change it
 * refreshes the notification and re-registers only the receivers whose mode is on. The
 * notification's disable action switches both modes off, which that same collector turns into
 * stopSelf, and onDestroy releases both receivers and removes the notification.
 */
package fr.sytabex.app_elles.services.triggers

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import analytics.AnalyticsEvents
import app.logging.Logging
import app.permission.ForegroundServiceChecks
import app.receiver.HeadsetReceiver
import app.receiver.ScreenPowerReceiver
import app.trigger.TriggerStateHolder
import app.triggers.TriggerService
import app.alert.AuthContract as InitializeAlertServiceUseCase
import app.alert.PlaybackController as SensorUseCase
import com.veldalia.utils.ColorSpaceUtils
import dagger.hilt.android.AndroidEntryPoint
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.ui.DispatchActivity
import javax.inject.Inject
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Shared by the notification's disable action and DisableAdditionalTriggerModesReceiver, which
 * ignores intents carrying any other action.
 */
const val ACTION_DISABLE_ADDITIONAL_TRIGGER_MODES =
    "fr.sytabex.app_elles.services.triggers.ACTION_DISABLE_ADDITIONAL_TRIGGER_MODES"

@AndroidEntryPoint
class AdditionalTriggerModesService : TriggerService() {
    companion object {
        /**
         * Passed to DispatchActivity as the sendDebugInfos extra; being false, every tap intent
         * carries false.
         */
        const val SHOW_DEBUG_INFO = false
        /**
         * Used both when creating the channel in onCreate and when building the notification, so
         * the two must stay equal.
         */
        const val NOTIFICATION_CHANNEL_ID = "CHANNEL_ID_ADDITIONAL_TRIGGER_MODES"
    }

    /**
     * Source of the audioJackEnabled and powerButtonEnabled flags, read for their current value
     * and also collected as flows in onCreate.
     */
    @Inject lateinit var triggersRepository: TriggerStateHolder

    @Inject
    lateinit var initializeAlertServiceUseCase:
        InitializeAlertServiceUseCase

    @Inject lateinit var sensorUseCase: SensorUseCase

    @Inject lateinit var analyticsService: AnalyticsEvents

    /**
     * Lazily built so its callback can hold this service; its isRegistered flag guards
     * unregisterReceiver, which throws for a receiver that is not registered.
     */
    private val audioJackReceiver: HeadsetReceiver by lazy {
        HeadsetReceiver().apply {
            onChange = AudioJackTriggerAction(this@AdditionalTriggerModesService)
        }
    }
    /**
     * Unlike the headset receiver, its registration is handled through its own register and
     * unregister calls.
     */
    private val powerButtonReceiver: ScreenPowerReceiver by lazy {
        ScreenPowerReceiver().apply {
            onBurst =
                PowerButtonTriggerAction(this@AdditionalTriggerModesService)
        }
    }

    /**
     * Builds the ongoing notification and puts the service in the foreground with a type chosen
     * from the granted permissions; called from onCreate and again on each flag change, and every
     * call reuses id 22222, so the one notification is updated rather than duplicated.
     */
    @SuppressLint("InlinedApi")
    fun showForegroundNotification() {
        val builder =
            NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
        builder.setSmallIcon(R.drawable.ica_elle_logo_360_flat)
        builder.setContentTitle(getString(R.string.extra_trigger_modes_running))
        builder.priority = NotificationCompat.PRIORITY_DEFAULT

        // Open the activity when tapping on the notification
        val tapIntent = Intent(applicationContext, DispatchActivity::class.java)
        // Deep link made of the shortcut URI prefix plus manage_trigger_modes, so a tap reaches
        // DispatchActivity with that path.
        tapIntent.data =
            Uri.parse(getString(R.string.single_shortcut_uri) + "manage_trigger_modes")
        tapIntent.putExtra("sendDebugInfos", SHOW_DEBUG_INFO)
        // FLAG_UPDATE_CURRENT lets repeated calls refresh the extras of an existing matching
        // pending intent instead of keeping the first one's.
        val pendingIntent =
            PendingIntent.getActivity(
                applicationContext,
                222220,
                tapIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        builder.setContentIntent(pendingIntent)
        val largeIcon: Bitmap? = null
        builder.setLargeIcon(largeIcon)
        // Explicit broadcast to DisableAdditionalTriggerModesReceiver; its action string must
        // match the one the receiver checks.
        val disableIntent =
            Intent(this, DisableAdditionalTriggerModesReceiver::class.java).apply {
                action = ACTION_DISABLE_ADDITIONAL_TRIGGER_MODES
            }
        val disablePendingIntent =
            PendingIntent.getBroadcast(
                applicationContext,
                222221,
                disableIntent,
                PendingIntent.FLAG_IMMUTABLE
            )
        builder.addAction(
            NotificationCompat.Action(
                0,
                getString(R.string.extra_trigger_modes_disable_temporarily),
                disablePendingIntent
            )
        )
        builder.setOngoing(true)
        val audioJackEnabled = triggersRepository.audioJackEnabled.value
        val powerButtonEnabled = triggersRepository.powerButtonEnabled.value
        // Picks the text by which modes are on; both on gives the combined string, and if neither
        // is on no content text is set.
        when {
            audioJackEnabled and powerButtonEnabled -> {
                builder.setContentText(getString(R.string.extra_trigger_modes_audiojack_powerbutton))
            }
            audioJackEnabled -> {
                builder.setContentText(getString(R.string.extra_trigger_modes_audiojack))
            }
            powerButtonEnabled -> {
                builder.setContentText(getString(R.string.extra_trigger_modes_powerbutton))
            }
        }
        val notification: Notification = builder.build()
        // Pick the foreground service type matching the granted permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val canUseLocation = ForegroundServiceChecks.isLocationForegroundAllowed(this)
            val canUseMicrophone = ForegroundServiceChecks.isMicrophoneForegroundAllowed(this)
            when {
                canUseLocation && canUseMicrophone -> {
                    ServiceCompat.startForeground(
                        this,
                        22222,
                        notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION or
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                    )
                }
                canUseLocation -> {
                    ServiceCompat.startForeground(
                        this,
                        22222,
                        notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION,
                    )
                }
                canUseMicrophone -> {
                    ServiceCompat.startForeground(
                        this,
                        22222,
                        notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE,
                    )
                }
                // Below UPSIDE_DOWN_CAKE the service still enters the foreground with no type when
                // neither check passes; from that level on, the else branch runs instead.
                Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> {
                    @Suppress("DEPRECATION")
                    ServiceCompat.startForeground(
                        this,
                        22222,
                        notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_NONE,
                    )
                }
                else -> {
                    Logging.d(
                        "Neither location permission or " +
                            "record audio permission not granted. No need to start a foreground" +
                            " service."
                    )
                    stopSelf()
                }
            }
        } else {
            // Before Q the typed startForeground overload is not used, so the plain two-argument
            // call is made.
            startForeground(22222, notification)
        }
    }

    /**
     * The base implementation still runs, but null is returned so no client can bind.
     */
    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Notification channels exist only from API 26; low importance keeps the persistent
        // notification silent, and private visibility hides its content on a secure lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val channel: NotificationChannel =
                NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    getString(R.string.notification_trigger_modes_channel_title),
                    NotificationManager.IMPORTANCE_LOW,
                )
            channel.description =
                getString(R.string.notification_trigger_modes_channel_description)
            channel.setAllowBubbles(false)
            channel.setShowBadge(false)
            channel.lockscreenVisibility = NotificationCompat.VISIBILITY_PRIVATE
            ColorSpaceUtils.disableVibration(channel)
            notificationManager.createNotificationChannel(channel)
        }
        // Posted before the enabled check, so the service is in the foreground even when it stops
        // immediately afterwards.
        showForegroundNotification()

        // Non-short-circuit and reads both flags every time; only when both are off does the
        // service stop without launching any coroutine.
        if (!triggersRepository.audioJackEnabled.value and !triggersRepository.powerButtonEnabled.value) {
            stopSelf()
        } else {
            // repeatOnLifecycle restarts this block each time the lifecycle reaches CREATED again
            // and cancels it when it drops below.
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.CREATED) {
                    initializeAlertServiceUseCase.execute(null)
                }
            }
            // Collection runs only while at least STARTED; combine emits once both flows have a
            // value and again on each change to either, and the lambda discards the values because
            // the block rereads them.
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    // Re-register the receivers whenever a trigger mode is toggled
                    combine(
                        triggersRepository.audioJackEnabled,
                        triggersRepository.powerButtonEnabled
                    ) { _, _ -> }
                        .collect {
                            showForegroundNotification()
                            // Everything is unregistered before re-registering, so a mode switched
                            // off loses its receiver and a mode left on is not registered twice.
                            if (audioJackReceiver.isRegistered) {
                                unregisterReceiver(audioJackReceiver)
                                audioJackReceiver.isRegistered = false
                            }
                            powerButtonReceiver.unregister(this@AdditionalTriggerModesService)
                            val audioJackEnabled = triggersRepository.audioJackEnabled.value
                            val powerButtonEnabled = triggersRepository.powerButtonEnabled.value
                            if (audioJackEnabled) {
                                audioJackReceiver.register(this@AdditionalTriggerModesService)
                            }
                            if (powerButtonEnabled) {
                                powerButtonReceiver.register(this@AdditionalTriggerModesService)
                            }
                            // Example: disabling audio jack while power button stays on
                            // re-registers only the power receiver, while disabling both, as the
                            // notification action does, stops the service.
                            if (!audioJackEnabled and !powerButtonEnabled) {
                                stopSelf()
                            }
                        }
                }
            }
        }
    }

    /**
     * Receivers are released before super.onDestroy, using the same isRegistered guard as the
     * collector so the headset receiver is never unregistered twice.
     */
    override fun onDestroy() {
        if (audioJackReceiver.isRegistered) {
            unregisterReceiver(audioJackReceiver)
            audioJackReceiver.isRegistered = false
        }
        powerButtonReceiver.unregister(this)
        // STOP_FOREGROUND_REMOVE exists from N; older versions use the deprecated boolean form,
        // where true also removes the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        } else {
            @Suppress("DEPRECATION") stopForeground(true)
        }
        super.onDestroy()
    }
}
