/*
 * Keeps a saved wristband linked over BLE while running as a foreground service, and turns every
 * BleManagerCallbacks event into a local broadcast for the rest of the app. onCreate injects the
 * dependencies, posts the foreground notification, and registers a local receiver for
 * connection-state requests and a system receiver for adapter on/off. It then connects only if
 * Bluetooth is enabled. The saved device in UserSession is the shared state: whether it exists
 * decides if the service keeps running, its address is what gets connected, and its battery level
 * is checked and rewritten on each battery report. The service stops itself when no device is
 * saved, when the device disconnects, or when Bluetooth goes off while bleManager.j() is not true.
 */
package fr.sytabex.app_elles.ble.service

import alert.AlertService
import analytics.AnalyticsService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews
import android.widget.Toast
import androidx.core.app.k_2
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import battery.getLowBatteryThreshold
import bracelet.BleManager
import bracelet.BleManagerCallbacks
import coroutines.CoroutineDispatcherProvider
import di.DaggerServiceComponent
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.app_elles.data.model.AlertSource
import fr.sytabex.app_elles.ui.DispatchActivity
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import mapper.toSavedDevice
import model.SavedDevice
import modules.ApplicationModule
import modules.ServiceModule
import prefs.Preferences
import usecase.ActivateWaryMeSdkUseCase
import user.UserSession

class BleWristbandService : Service(), BleManagerCallbacks {
    /**
     * Actions of the local broadcasts this service sends. REQUEST_CONNECTION_STATE is the only one
     * it listens for. The object is private, so other components must use the same string values.
     */
    private object BroadcastAction {
        const val CONNECTION_STATE = "fr.sytabex.app_elles.BROADCAST_CONNECTION_STATE"
        const val SERVICES_DISCOVERED = "fr.sytabex.app_elles.BROADCAST_SERVICES_DISCOVERED"
        const val ALERT = "fr.sytabex.app_elles.BROADCAST_ALERT"
        const val BOND_STATE = "fr.sytabex.app_elles.BROADCAST_BOND_STATE"
        const val DEVICE_READY = "fr.sytabex.app_elles.DEVICE_READY"
        const val ERROR = "fr.sytabex.app_elles.BROADCAST_ERROR"
        const val BATTERY_LEVEL = "fr.sytabex.app_elles.BROADCAST_BATTERY_LEVEL"
        const val REQUEST_CONNECTION_STATE = "fr.sytabex.app_elles.BROADCAST_REQUEST_CONNECTION_STATE"
    }

    /**
     * Extra keys for those broadcasts. DEVICE holds a toSavedDevice result. For link loss,
     * disconnection and errors it comes from the stored device field rather than the callback
     * argument, so it is null until connectBracelet has set that field.
     */
    private object BroadcastExtra {
        const val DEVICE = "fr.sytabex.app_elles.EXTRA_DEVICE"
        const val CONNECTION_STATE = "fr.sytabex.app_elles.EXTRA_CONNECTION_STATE"
        const val SERVICE_PRIMARY = "fr.sytabex.app_elles.EXTRA_SERVICE_PRIMARY"
        const val SERVICE_SECONDARY = "fr.sytabex.app_elles.EXTRA_SERVICE_SECONDARY"
        const val BATTERY_LEVEL = "fr.sytabex.app_elles.EXTRA_BATTERY_LEVEL"
        const val BOND_STATE = "fr.sytabex.app_elles.EXTRA_BOND_STATE"
        const val ERROR_MESSAGE = "fr.sytabex.app_elles.EXTRA_ERROR_MESSAGE"
        const val ERROR_CODE = "fr.sytabex.app_elles.EXTRA_ERROR_CODE"
    }

    /**
     * All injected fields are lateinit and filled by inject(this) in onCreate, so reading any of
     * them before that throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var session: UserSession
    @Inject
    lateinit var alertService: AlertService
    @Inject
    lateinit var activateVeldaLiaSdkUseCase: ActivateWaryMeSdkUseCase
    @Inject
    lateinit var coroutinesDispatcherProvider: CoroutineDispatcherProvider
    @Inject
    lateinit var preferences: Preferences
    @Inject
    lateinit var analyticsService: AnalyticsService

    /**
     * Reconnects whenever the value under SHARED_PREFERENCES_KEY_BLE_WRISTBAND changes and ignores
     * every other key. If the session holds no saved device at that moment, connectSavedDevice
     * stops the service instead.
     */
    private val preferenceListener =
        SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
            if (key == SHARED_PREFERENCES_KEY_BLE_WRISTBAND) {
                connectSavedDevice()
            }
        }

    /**
     * Set by handleBluetoothOn after it registers preferenceListener, so onDestroy unregisters the
     * listener only when it was actually registered.
     */
    private var preferencesListening = false

    /**
     * Created in onCreate and set back to null in onDestroy. Every later use goes through ?. or a
     * null check, so code that runs after destruction skips the call.
     */
    private var bleManager: BleManager? = null
    /**
     * Set by connectBracelet from the saved address. The connection-state reply adds a DEVICE
     * extra only when this is non-null.
     */
    private var device: BluetoothDevice? = null
    /**
     * These two flags let onDestroy unregister only the receivers that were registered.
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that was never
     * registered.
     */
    private var stateReceiverRegistered = false
    private var connectionReceiverRegistered = false

    private fun createBleManager(): BleManager {
        return BleManager(applicationContext)
    }

    private fun onServiceDestroyedHook() { }

    private val stateReceiver = BluetoothStateReceiver()

    private val connectionStateReceiver = ConnectionStateReceiver()

    override fun onCreate() {
        super.onCreate()

        // Injection must run first, because activateSdk and handleBluetoothOn further down read
        // the lateinit fields.
        DaggerServiceComponent.builder()
            .appComponent(AppEllesApplication.appComponent(this))
            .applicationModule(ApplicationModule(applicationContext as AppEllesApplication))
            .serviceModule(ServiceModule(this))
            .build()
            .inject(this)

        // On API 26+ the channel must exist before a notification that names it is posted.
        createNotificationChannel()
        // Call startForeground() right away
        updateForegroundNotification(null)

        // Answer connection state requests, then register to ble manager callbacks
        LocalBroadcastManager.getInstance(this).registerReceiver(
            connectionStateReceiver,
            IntentFilter(BroadcastAction.REQUEST_CONNECTION_STATE)
        )
        connectionReceiverRegistered = true
        bleManager = createBleManager()
        bleManager!!.q(this)

        // Make sure to stop service when bluetooth is turned off
        registerReceiver(stateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        stateReceiverRegistered = true

        // Activating sdk
        activateSdk()

        // Make sure bluetooth is enabled
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // A null adapter (no Bluetooth hardware) is treated like a disabled one: stopSelf is
        // requested at once, and onDestroy later undoes the registrations made above.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled) {
            handleBluetoothOn()
        } else {
            stopService()
        }
    }

    /**
     * The flags checked below keep teardown symmetric with onCreate, which may have stopped before
     * registering everything.
     */
    override fun onDestroy() {
        // Unregister the receiver
        if (connectionReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionStateReceiver)
        }
        if (stateReceiverRegistered) {
            unregisterReceiver(stateReceiver)
        }
        if (preferencesListening) {
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener)
        }

        if (bleManager != null) {
            // Release the connection to the bracelet
            bleManager!!.c()
        }
        wg.a_2.a.h("Service destroyed")
        // Clearing these makes any callback or receiver that still runs see no manager and no
        // device.
        bleManager = null
        device = null
        // Passing true also removes the foreground notification.
        stopForeground(true)
        super.onDestroy()
    }

    /**
     * Binding is refused, so clients talk to the service only through the local broadcasts.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Each start re-posts the notification without battery info. With a saved device, START_STICKY
     * asks the system to recreate the service if it is killed. Without one, the service stops and
     * START_NOT_STICKY keeps it from being restarted.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Show a notification
        updateForegroundNotification(null)

        val savedDevice = session.savedDevice

        return if (savedDevice == null) {
            stopService()
            START_NOT_STICKY
        } else {
            START_STICKY
        }
    }

    /**
     * Channels exist only on API 26+. The channel has sound, lights and vibration all off, so the
     * notification posted through it on every battery change makes no noise there.
     */
    private fun createNotificationChannel() {
        val name = getString(R.string.notifications_channel_bracelet_name)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                NOTIFICATIONS_CHANNEL_ID_BRACELET,
                name,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.description = getString(R.string.notifications_channel_bracelet_description)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            channel.setSound(null, null)
            channel.enableLights(false)
            channel.enableVibration(false)

            // Register the channel with the system
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Builds the notification and passes it to startForeground. Every call uses the same id, so
     * each call replaces the previous notification instead of adding one. A null battery level
     * sets no custom layout, and only the search text is shown. The threshold test is strictly
     * less than: if getLowBatteryThreshold returned 20, a level of 15 would pick the low-battery
     * layout and 20 the normal one.
     */
    private fun updateForegroundNotification(batteryLevel: Int?) {
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse and update one
        // PendingIntent that opens DispatchActivity.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            DispatchActivity.newIntent(this),
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notificationBuilder: k_2.e_2 =
            k_2.e_2(this, NOTIFICATIONS_CHANNEL_ID_BRACELET)
                .y(R.drawable.ic_stat_foreground_service)
                .m(getString(R.string.notification_bracelet_search))
                .w(0)
                .k(pendingIntent)
                .z(null)

        @Suppress("DEPRECATION")
        if (batteryLevel != null) {
            val bracelet = getLowBatteryThreshold(applicationContext)
            if (batteryLevel < bracelet) {
                val notificationLayout =
                    RemoteViews(packageName, R.layout.notification_bracelet_low_battery_small)
                notificationLayout.setTextViewText(
                    R.id.textview_bracelet_notification,
                    getString(R.string.notification_bracelet_battery_level, batteryLevel.toString())
                )
                notificationBuilder.n(notificationLayout)
                notificationBuilder.t(Color.RED, 3000, 3000)
            } else {
                val notificationLayout =
                    RemoteViews(packageName, R.layout.notification_bracelet_small)
                notificationLayout.setTextViewText(
                    R.id.textview_bracelet_notification,
                    getString(R.string.notification_bracelet_battery_level, batteryLevel.toString())
                )
                notificationBuilder.n(notificationLayout)
            }
        }

        // set API-level-specific rich elements
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30+ the microphone and location types are passed explicitly. The system
            // checks them against the types declared for this service in the manifest.
            startForeground(
                SOURCE_BRACELET_ID,
                notificationBuilder.c(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE or ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
            )
        } else {
            startForeground(SOURCE_BRACELET_ID, notificationBuilder.c())
        }
    }

    /**
     * Re-reads the session, so a device saved or removed elsewhere is picked up when the
     * preference listener fires.
     */
    private fun connectSavedDevice() {
        val savedDevice = session.savedDevice
        if (savedDevice == null) {
            stopService()
        } else {
            connectBracelet(savedDevice)
        }
    }

    /**
     * getRemoteDevice throws IllegalArgumentException when the address is not in upper-case,
     * colon-separated form. The catch logs the error, shows a toast and clears the saved device,
     * so the same bad address is not tried again. The device field is set before the null check,
     * so it always reflects the last lookup.
     */
    private fun connectBracelet(savedDevice: SavedDevice) {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val address = savedDevice.address
        try {
            val remoteDevice = adapter.getRemoteDevice(address)
            device = remoteDevice
            if (remoteDevice != null) {
                onServiceDestroyedHook()

                bleManager?.d(remoteDevice)
                    ?.I(true)
                    ?.F(3, 100)
                    ?.i()
            }
        } catch(iae: IllegalArgumentException) {
            wg.a_2.a.c(iae)
            showInvalidAddressError()
        }
    }


    /**
     * Once savedDevice is null, onStartCommand and connectSavedDevice both stop the service
     * instead of connecting.
     */
    private fun showInvalidAddressError() {
        Toast.makeText(applicationContext, R.string.ble_device_address_invalid_error, Toast.LENGTH_LONG)
            .show()
        session.savedDevice = null
    }

    /**
     * The scope is created here and kept nowhere, so onDestroy has nothing to cancel. The job runs
     * on the IO dispatcher independently of the service's lifetime.
     */
    private fun activateSdk() {
        CoroutineScope(coroutinesDispatcherProvider.io).launch {
            activateVeldaLiaSdkUseCase.execute()
        }
    }

    /**
     * stopSelf only requests a stop and onDestroy runs later. Code after a stopService call still
     * executes; for example, onStartCommand still returns START_NOT_STICKY.
     */
    private fun stopService() {
        wg.a_2.a.n("Stopping BLE service...")
        stopSelf()
    }

    /**
     * Answers REQUEST_CONNECTION_STATE with a CONNECTION_STATE broadcast. The state is 1 when
     * bleManager.j() returns true and 0 otherwise, including when bleManager is null. The
     * callbacks below put BluetoothProfile codes on the same extra, where STATE_CONNECTING is 1
     * and STATE_CONNECTED is 2.
     */
    private inner class ConnectionStateReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val broadcast = Intent(BroadcastAction.CONNECTION_STATE)

            val state = if (bleManager?.j() == true) {
                1
            } else {
                0
            }

            broadcast.putExtra(BroadcastExtra.CONNECTION_STATE, state)

            device?.let {
                broadcast.putExtra(BroadcastExtra.DEVICE, toSavedDevice(it))
            }

            LocalBroadcastManager.getInstance(this@BleWristbandService).sendBroadcast(broadcast)
        }
    }

    /**
     * This receiver listens for Bluetooth ON and OFF signals.
     */
    private inner class BluetoothStateReceiver: BroadcastReceiver() {
        /**
         * A broadcast without EXTRA_STATE falls back to STATE_OFF and is handled as Bluetooth
         * going off. STATE_TURNING_ON only gets logged.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)
            wg.a_2.a.a("[Broadcast] Action received: ${BluetoothAdapter.ACTION_STATE_CHANGED}, state changed to ${stateToString(state)}")
            when (state) {
                BluetoothAdapter.STATE_ON -> handleBluetoothOn()
                BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF -> handleBluetoothOff()
            }
        }

        private fun stateToString(state: Int): String {
            return when (state) {
                BluetoothAdapter.STATE_OFF -> "OFF"
                BluetoothAdapter.STATE_TURNING_OFF -> "TURNING OFF"
                BluetoothAdapter.STATE_TURNING_ON -> "TURNING ON"
                BluetoothAdapter.STATE_ON -> "ON"
                else -> "UNKNOWN ($state)"
            }
        }
    }

    /**
     * Runs from onCreate when the adapter is already on, and again on every STATE_ON broadcast. It
     * connects only when a device is saved, then starts listening for preference changes.
     */
    private fun handleBluetoothOn() {
        session.savedDevice?.let { connectBracelet(it) }
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener)
        preferencesListening = true
    }

    /**
     * Reached for both STATE_TURNING_OFF and STATE_OFF. The service stops only if the adapter
     * reports disabled and bleManager.j() is not true; otherwise it keeps running despite the log
     * line.
     */
    private fun handleBluetoothOff() {
        wg.a_2.a.a("Bluetooth disabled. Stopping BLE service...")
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (!adapter.isEnabled && !(bleManager?.j() ?: false)) {
            stopService()
        }
    }


    /**
     * Called when the Bracelet is ready and can ba used.
     * See [BleManagerCallbacks.onDeviceReady]
     */
    override fun onDeviceReady(device: BluetoothDevice) {
        val broadcast = Intent(BroadcastAction.DEVICE_READY)
        broadcast.putExtra(BroadcastExtra.DEVICE, toSavedDevice(device))
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast)
    }

    /**
     * Called when the Bluetooth device is connecting.
     * See [BleManagerCallbacks.onDeviceConnecting]
     */
    override fun onDeviceConnecting(device: BluetoothDevice) {
        val broadcast = Intent(BroadcastAction.CONNECTION_STATE)
        // Here the state is BluetoothProfile.STATE_CONNECTING, which is 1.
        broadcast.putExtra(BroadcastExtra.CONNECTION_STATE, BluetoothProfile.STATE_CONNECTING)
        broadcast.putExtra(BroadcastExtra.DEVICE, toSavedDevice(device))
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast)
    }

    /**
     * Called then the Bluetooth device is connected.
     * See [BleManagerCallbacks.onDeviceConnected]
     */
    override fun onDeviceConnected(device: BluetoothDevice) {
        val broadcast = Intent(BroadcastAction.CONNECTION_STATE)
        broadcast.putExtra(BroadcastExtra.DEVICE, toSavedDevice(device))
        // STATE_CONNECTED is 2, so it differs from the 1 sent by ConnectionStateReceiver.
        broadcast.putExtra(BroadcastExtra.CONNECTION_STATE, BluetoothProfile.STATE_CONNECTED)
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast)
    }

    /**
     * Called when the device is disconnecting.
     * See [BleManagerCallbacks.onDeviceDisconnecting]
     */
    override fun onDeviceDisconnecting(device: BluetoothDevice) {
        val broadcast = Intent(BroadcastAction.CONNECTION_STATE)
        broadcast.putExtra(BroadcastExtra.DEVICE, toSavedDevice(device))
        broadcast.putExtra(BroadcastExtra.CONNECTION_STATE, BluetoothProfile.STATE_DISCONNECTING)
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast)
    }

    /**
     * Called when the service discovery has finished and primary services has been found.
     * See [BleManagerCallbacks.onServicesDiscovered]
     */
    override fun onServicesDiscovered(device: BluetoothDevice, optionalServicesFound: Boolean) {
        // SERVICE_PRIMARY is always true here. onSecondaryServicesDiscovered sends the same action
        // with both flags false, so receivers tell the two apart by SERVICE_PRIMARY.
        val broadcast = Intent(BroadcastAction.SERVICES_DISCOVERED)
        broadcast.putExtra(BroadcastExtra.DEVICE, toSavedDevice(device))
        broadcast.putExtra(BroadcastExtra.SERVICE_PRIMARY, true)
        broadcast.putExtra(BroadcastExtra.SERVICE_SECONDARY, optionalServicesFound)
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast)
    }

    /**
     * Called when the link to the Bracelet is lost.
     * See [BleManagerCallbacks.onLinkLossOccurred]
     */
    override fun onLinkLossOccurred(device: BluetoothDevice) {
        val broadcast = Intent(BroadcastAction.CONNECTION_STATE)
        // The device comes from the stored field, not the callback argument.
        broadcast.putExtra(BroadcastExtra.DEVICE, this.device?.let { toSavedDevice(it) })
        // -1 matches no BluetoothProfile code, which lets receivers tell link loss apart from
        // STATE_DISCONNECTED (0).
        broadcast.putExtra(
            BroadcastExtra.CONNECTION_STATE,
            -1
        )
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast)
    }

    /**
     * Called when the Bluetooth device has disconnected.
     * See [BleManagerCallbacks.onDeviceDisconnected]
     */
    override fun onDeviceDisconnected(device: BluetoothDevice) {
        val broadcast = Intent(BroadcastAction.CONNECTION_STATE)
        broadcast.putExtra(BroadcastExtra.DEVICE, this.device?.let { toSavedDevice(it) })
        broadcast.putExtra(BroadcastExtra.CONNECTION_STATE, BluetoothProfile.STATE_DISCONNECTED)
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast)
        // The broadcast goes out before the stop request, so listeners get the final state before
        // the service is torn down.
        stopService()
    }

    /**
     * Called when an error event received.
     * See [BleManagerCallbacks.onError]
     */
    override fun onError(device: BluetoothDevice, message: String, errorCode: Int) {
        val broadcast = Intent(BroadcastAction.ERROR)
        // As with link loss, the device comes from the stored field, and the error code is passed
        // through unchanged.
        broadcast.putExtra(BroadcastExtra.DEVICE, this.device?.let { toSavedDevice(it) })
        broadcast.putExtra(BroadcastExtra.ERROR_MESSAGE, message)
        broadcast.putExtra(BroadcastExtra.ERROR_CODE, errorCode)
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast)
    }

    /**
     * Saves and broadcasts only real changes. With a saved level of 80, a report of 80 returns at
     * once. A report of 79 replaces session.savedDevice with a fresh toSavedDevice result holding
     * 79, rebuilds the notification and broadcasts. With no saved device, null never equals the
     * level, so the report is always stored.
     */
    override fun onBatteryLevelChanged(device: BluetoothDevice, batteryLevel: Int) {
        // Nothing to do when the battery level has not changed
        if (session.savedDevice?.batteryLevel == batteryLevel) {
            return
        }
        val parcelableDevice = toSavedDevice(device)
        parcelableDevice.batteryLevel = batteryLevel
        session.savedDevice = parcelableDevice

        // Refresh the foreground notification with the new battery level
        updateForegroundNotification(batteryLevel)

        val broadcast = Intent(BroadcastAction.BATTERY_LEVEL)
        broadcast.putExtra(BroadcastExtra.DEVICE, parcelableDevice)
        broadcast.putExtra(BroadcastExtra.BATTERY_LEVEL, batteryLevel)
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast)
    }

    /**
     * Called when a Bluetooth Button is pressed for 3 seconds.
     */
    override fun onButtonPressed3s(device: BluetoothDevice) {
        // The alert is sent on the IO dispatcher. Only a successful result is tracked and
        // broadcast as ALERT; a failure leaves no trace here.
        CoroutineScope(coroutinesDispatcherProvider.io).launch {

            val bracelet = AlertSource.BLE_BRACELET
            val result = alertService.sendAlert(bracelet)

            result.onSuccess {
                analyticsService.trackAlert(bracelet)
                val broadcast = Intent(BroadcastAction.ALERT)
                broadcast.putExtra(BroadcastExtra.DEVICE, toSavedDevice(device))
                LocalBroadcastManager.getInstance(this@BleWristbandService)
                    .sendBroadcast(broadcast)
            }
        }
    }

    /**
     * Called when a bond state of the bracelet is changed.
     * See [BleManagerCallbacks.onBondRequired]
     */
    override fun onBondRequired(device: BluetoothDevice) {
        wg.a_2.a.b("Bounding required")
        val broadcast = Intent(BroadcastAction.BOND_STATE)
        broadcast.putExtra(BroadcastExtra.DEVICE, toSavedDevice(device))
        // BOND_BONDING is 10 + 1 = 11. The bond callbacks send 10, 11 or 12 on BOND_STATE,
        // following BluetoothDevice codes.
        broadcast.putExtra(BroadcastExtra.BOND_STATE, BluetoothDevice.BOND_BONDING)
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast)
    }

    /**
     * Called when a bond state of the bracelet is changed.
     * See [BleManagerCallbacks.onBondSucceeded]
     */
    override fun onBondSucceeded(device: BluetoothDevice) {
        wg.a_2.a.b("Bounding succeeded")
        val broadcast = Intent(BroadcastAction.BOND_STATE)
        broadcast.putExtra(BroadcastExtra.DEVICE, toSavedDevice(device))
        // BOND_BONDED is 12.
        broadcast.putExtra(BroadcastExtra.BOND_STATE, BluetoothDevice.BOND_BONDED)
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast)
    }

    /**
     * Called when a bond state of the bracelet is changed.
     * See [BleManagerCallbacks.onBondFailed]
     */
    override fun onBondFailed(device: BluetoothDevice) {
        wg.a_2.a.b("Bounding failed")
        val broadcast = Intent(BroadcastAction.BOND_STATE)
        broadcast.putExtra(BroadcastExtra.DEVICE, toSavedDevice(device))
        // BOND_NONE is 10.
        broadcast.putExtra(BroadcastExtra.BOND_STATE, BluetoothDevice.BOND_NONE)
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast)
    }

    /**
     * Reports a service discovery in which neither primary nor secondary services were found.
     * See [BleManagerCallbacks.onSecondaryServicesDiscovered]
     */
    override fun onSecondaryServicesDiscovered(device: BluetoothDevice) {
        // Reuses SERVICES_DISCOVERED with both flags false, so it can only be told apart from
        // onServicesDiscovered by SERVICE_PRIMARY.
        val broadcast = Intent(BroadcastAction.SERVICES_DISCOVERED)
        broadcast.putExtra(BroadcastExtra.DEVICE, toSavedDevice(device))
        broadcast.putExtra(BroadcastExtra.SERVICE_PRIMARY, false)
        broadcast.putExtra(BroadcastExtra.SERVICE_SECONDARY, false)
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast)
    }

    companion object {
        private const val NOTIFICATIONS_CHANNEL_ID_BRACELET = "CHANNEL_ID_BRACELET"
        /**
         * Notification id shared by every startForeground call. Android rejects 0 as a foreground
         * notification id.
         */
        private const val SOURCE_BRACELET_ID = 12345
        private const val SHARED_PREFERENCES_KEY_BLE_WRISTBAND =
            "fr.sytabex.app_elles.SHARED_PREFERENCES_KEY_BLE_WRISTBAND"
    }
}
