/*
 * Decides, on each invocation, whether to start the beacon foreground service, call
 * notificationService.onHide instead, or switch off the periodic check. A stored beacon address is
 * required; without one, the toggle is disabled. With an address and no running service, the
 * service starts only while the app is in the foreground. Otherwise, onHide is called.
 */
package app.beacon2

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import app.notification.MessageEventListener
import beacon.BeaconAddressStore
import fr.sytabex.appelles.beacon.services.BeaconService
import functions.unit.UnitToUnitHandler
import app.logging.Logging

/**
 * Starts the [BeaconService] if needed.
 */
class BeaconServiceStarter(
    application: Application,
    private val beaconStore: BeaconAddressStore,
    notificationManager: NotificationManagerCompat,
    private val notificationService: MessageEventListener,
    private val serviceToggle: BeaconServiceToggle,
) : UnitToUnitHandler {
    /**
     * A snapshot taken once at construction: true if a notification with id 12346 was active at
     * that moment. It is never refreshed afterwards.
     */
    private val serviceRunning: Boolean
    private val context: Context

    init {
        this.context = application
        this.serviceRunning = notificationManager.activeNotifications.any { notification ->
            notification.id == 12346
        }
    }

    override fun invoke(input: Unit?) {
        val beaconAddress = beaconStore.getAddress()
        // This check runs before the serviceRunning check, so a cleared address disables the
        // periodic check even when serviceRunning is true.
        if (beaconAddress == null) {
            serviceToggle.execute(BeaconServiceToggle.Params(false))
            return
        }
        if (serviceRunning) {
            return
        }
        // ProcessLifecycleOwner reports RESUMED only while one of the app's activities is resumed,
        // so the service is started only from the foreground.
        if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(
                Lifecycle.State.RESUMED
            )
        ) {
            Logging.info("App is resumed but no foreground service. Starting service")
            startService()
        } else {
            // App not in foreground. Just display a notification
            Logging.info("App is not resumed, show open app notification")
            notificationService.onHide()
        }
    }

    private fun startService() {
        // When canStart returns false, nothing is started and only a warning is logged.
        if (BeaconService.BeaconServiceStartChecker.canStart(context)) {
            try {
                // Any exception from the platform call is logged and swallowed, so invoke never
                // throws from here.
                ContextCompat.startForegroundService(
                    context.applicationContext,
                    Intent(
                        context,
                        BeaconService::class.java
                    )
                )
            } catch (e: Exception) {
                Logging.error(e, "Cannot start BeaconService")
            }
        } else {
            Logging.warn("Required permissions not granted. Cannot start BeaconService")
        }
    }
}
