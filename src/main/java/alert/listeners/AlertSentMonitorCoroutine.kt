/*
 * Collects the alert service's volume flow and reacts to each emission. A true value vibrates for
 * 1500 ms, then starts ForegroundAlertService if both location and microphone permissions are
 * granted, or otherwise logs a domain error. It then opens the alert transmitter screen either
 * way. A false value calls the deletion reminders scheduler with null.
 */
package alert.listeners

import android.content.Intent
import android.os.Build
import android.os.VibrationEffect
import androidx.core.content.ContextCompat
import app.logging.Logging
import app.permission.Permissions
import fr.sytabex.app_elles.services.alert.ForegroundAlertService
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import kotlinx.coroutines.flow.FlowCollector

class AlertSentMonitorCoroutine(private val monitor: AlertSentMonitor) {

    /**
     * The Nothing return type means collect never completes normally; collection ends only when
     * the monitor's job is cancelled.
     */
    suspend fun invokeSuspend(): Nothing = with(monitor) {
        alertService.getVolumeFlow().collect(
            AlertSentEmitter(this)
        )
    }

    private class AlertSentEmitter(private val monitor: AlertSentMonitor) :
        FlowCollector<Boolean> {
        override suspend fun emit(state: Boolean): Unit = with(monitor) {
            if (state) {
                // VibrationEffect needs API 26, so older devices use the deprecated millisecond
                // overload with the same 1500 ms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator?.vibrate(
                        VibrationEffect.createOneShot(
                            1500,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                } else {
                    @Suppress("DEPRECATION")
                    vibrator?.vibrate(1500)
                }
                with(contextHolder.context) {
                    // The infix and evaluates both permission checks, unlike &&; both must pass.
                    if (Permissions.hasLocationPermission(this) and
                            Permissions.hasMicrophonePermission(this)
                    ) {
                        // launch the foreground alert service
                        try {
                            ContextCompat.startForegroundService(
                                applicationContext,
                                Intent(
                                    applicationContext,
                                    ForegroundAlertService::class.java
                                )
                            )
                        } catch (e: Exception) {
                            // A failed start is logged and swallowed, so opening the transmitter
                            // screen below still happens.
                            Logging.capture(e, "Cannot start ForegroundAlertService")
                        }
                    } else {
                        val exception = AppEllesDomainErrors.AlertPermissionsNotGranted()
                        Logging.capture(exception)
                        Logging.capture("Alert permissions not granted. Cannot start ForegroundAlertService.")
                    }
                }
                // Reached whether or not the service was started.
                screensNavigator.openAlertTransmitter()
            } else {
                alertPreferences.execute(null)
            }
        }
    }
}
