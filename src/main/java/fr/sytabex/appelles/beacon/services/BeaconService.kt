/*
 * Keeps beacon monitoring alive as a foreground service and gates alerts through alertReady.
 * onCreate injects dependencies and goes foreground with a notification. It then stops itself if
 * no beacon address is saved or the permission check fails. Otherwise it registers a playback
 * listener and launches the monitoring lambdas on serviceScope. The listener clears alertReady
 * while playback runs and sets it again 10 seconds after playback stops. onDestroy removes the
 * notification and cancels serviceScope.
 */
package fr.sytabex.appelles.beacon.services

import android.app.Service
import dagger.MembersInjector
import dagger.hilt.android.internal.managers.ServiceComponentManager
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.ServiceCompat
import app.alert.PlaybackController
import app.alert.PlaybackListener
import app.alert3.AlertType
import analytics.AnalyticsEvents
import app.beacon.BeaconForegroundMonitor
import app.beacon.MonitorSavedAddressLambda
import app.beacon.StartMonitoringLambda
import app.coroutines.CoroutinesDispatcherProvider
import app.notification.MessageEventListener
import app.notifications2.AccessoriesNotifications
import app.permission.BluetoothPermissions
import app.permission.ForegroundServiceChecks
import app.permission.Permissions
import beacon.BeaconAddressStore
import dagger.hilt.android.AndroidEntryPoint
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import javax.inject.Inject
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Foreground service to keep Beacon scanner alive in background
 */
@AndroidEntryPoint
class BeaconService : Service() {

    @Inject
    lateinit var coroutinesDispatcherProvider: CoroutinesDispatcherProvider

    @Inject
    lateinit var notificationService: MessageEventListener

    @Inject
    lateinit var beaconStore: BeaconAddressStore

    @Inject
    lateinit var alertService: PlaybackController

    @Inject
    lateinit var deviceSensorProvider: AnalyticsEvents

    @Inject
    lateinit var appEllesBeaconMonitor: BeaconForegroundMonitor

    @Inject
    lateinit var beaconForegroundNotificationBuilder: AccessoriesNotifications

    /**
     * Created lazily on first use, after injection. The CoroutineScope factory adds a plain Job,
     * so one failing child cancels the whole scope.
     */
    val serviceScope: CoroutineScope by lazy {
        CoroutineScope(coroutinesDispatcherProvider.defaultDispatcher + CoroutineName("BeaconService"))
    }

    /**
     * Starts true, so alerts are allowed. It is written from playback callbacks and from a
     * serviceScope coroutine.
     */
    internal val alertReady = AtomicBoolean(true)


    private val alertServiceListener = object : PlaybackListener {
        private var inAlertTransmission: Boolean = false
        private var alertJob: Job? = null

        override fun onErrorOccurred(alertType: AlertType) {
        }

        // inAlertTransmission remembers the last playing state, so repeated callbacks with the
        // same value change nothing.
        override fun onPlayingChanged(isPlaying: Boolean) {
            // only react to actual state changes
            if (isPlaying != inAlertTransmission) {
                // upon change
                inAlertTransmission = isPlaying
                if (isPlaying) {
                    // Cancelling the pending re-arm keeps it from setting alertReady back to true
                    // during a new playback.
                    alertJob?.cancel()
                    alertReady.set(false)
                } else {
                    // re-arm the alert after a delay
                    alertJob = serviceScope.launch {
                        // Example: playback stops at t=0 and alertReady becomes true at t=10s,
                        // unless playback restarts first and cancels this job.
                        delay(10000L)
                        alertReady.set(true)
                    }

                }
            }
        }

        override fun onProtectionStatusChanged(isProtected: Boolean) {

        }

        override fun onBufferingChanged(isBuffering: Boolean) {

        }

    }

    /** BoundService interface not implemented, this is a foreground service. */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        // Injection must come before super.onCreate() and before serviceScope is first read,
        // because the lazy scope uses coroutinesDispatcherProvider.
        @Suppress("UNCHECKED_CAST")
        (ServiceComponentManager(this).generatedComponent() as MembersInjector<Service>).injectMembers(this)
        super.onCreate()
        notificationService.onCancel()

        val notification = beaconForegroundNotificationBuilder.buildNotification(context = this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // With location allowed, the type is the current foregroundServiceType OR LOCATION;
            // otherwise it is CONNECTED_DEVICE. MICROPHONE is OR-ed in when allowed, for example
            // CONNECTED_DEVICE | MICROPHONE when location is denied.
            var flags = if (ForegroundServiceChecks.isLocationForegroundAllowed(service = this))
                foregroundServiceType or ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
            else ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE
            if (ForegroundServiceChecks.isMicrophoneForegroundAllowed(service = this)) flags =
                flags or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE

            ServiceCompat.startForeground(
                /* service = */ this,
                /* id = */ 12346,
                /* notification = */ notification,
                /* foregroundServiceType = */ flags
            )
        } else {
            // Below Q, ServiceCompat ignores the type argument, so 0 is passed.
            ServiceCompat.startForeground(
                /* service = */ this,
                /* id = */ 12346,
                /* notification = */ notification,
                /* foregroundServiceType = */ 0,
            )
        }

        // if beacon not set, no need to continue, stop foreground service
        if (beaconStore.getAddress() == null) {
            // Returning here skips listener registration, so removeListener in stopBeaconService
            // finds nothing to remove.
            stopBeaconService()
            return
        }

        if (!BeaconServiceStartChecker.canStart(context = this)) {
            stopBeaconService()
            return
        }

        // monitor actual beacon
        serviceScope.launch { MonitorSavedAddressLambda(this@BeaconService).run() }

        // trigger alert if beacon is detected within range of detection
        alertService.addListener(alertServiceListener)

        val newNotif = beaconForegroundNotificationBuilder.buildNotification(context = this)
        appEllesBeaconMonitor.startForeground(newNotif)

        serviceScope.launch { StartMonitoringLambda(this@BeaconService).run() }
        Timber.i("Beacon service created")
    }

    /**
     * Detaches the listener and stops monitoring before stopSelf, which leads to onDestroy.
     */
    fun stopBeaconService() {
        alertService.removeListener(alertServiceListener)
        appEllesBeaconMonitor.stopMonitoring()
        Timber.v("Stopping Beacon service...")

        stopSelf()
    }

    override fun onDestroy() {
        // From Tiramisu, STOP_FOREGROUND_REMOVE is used. Older versions use the boolean overload,
        // where true also removes the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        } else {
            @Suppress("DEPRECATION")
            stopForeground(true)
        }

        // Also cancels a pending re-arm job and both monitoring lambdas. On the early-exit paths,
        // the lazy scope is first created here.
        serviceScope.cancel()
        super.onDestroy()

        Timber.i("Beacon service destroyed")
    }

    internal object BeaconServiceStartChecker {
        /**
         * Sanity check whether [BeaconService] can start.
         *
         * @param[context] Likely application's context (can be Service's context).
         * @return Whether current service holding [BeaconService] can start safely.
         */
        fun canStart(context: Context): Boolean {
            // A missing scan permission fails first, but only when a runtime Bluetooth check is
            // required. After that, location and microphone must both be granted. The
            // non-short-circuit `and` evaluates both. Example: microphone denied returns false and
            // logs AlertPermissionsNotGranted.
            return if (BluetoothPermissions.isRuntimeCheckRequired() && !BluetoothPermissions.hasScanPermission(
                    context
                )
            ) {
                Timber.e(AppEllesDomainErrors.PermissionBluetoothNotGranted())
                Timber.w("Missing permission BLUETOOTH_SCAN")
                false
            } else if (Permissions.hasLocationPermission(context) and Permissions.hasMicrophonePermission(
                    context
                )
            ) {
                // keep going
                true
            } else {
                Timber.e(AppEllesDomainErrors.AlertPermissionsNotGranted())
                Timber.w("Alert permissions not granted. Cannot start BeaconService.")
                false
            }
        }
    }

    private companion object {
        const val UNSET_ID = 0

    }
}
