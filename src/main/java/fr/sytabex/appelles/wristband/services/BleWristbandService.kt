/*
 * Runs a foreground Android service that keeps the single stored wristband connected over
 * Bluetooth LE, shows its battery level in the foreground notification and turns a 3-second button
 * press into an alert. onCreate injects dependencies, posts the notification and registers
 * receivers for adapter, bond and status-request broadcasts, then either stops (no stored
 * wristband or missing permissions) or starts its flow collectors and calls enableBle. enableBle
 * resolves the stored address, and connectDevice creates a WristbandManager kept in `connections`,
 * whose observer callbacks write connectionState. connectionState and batteryLevel feed
 * statusFlow, and each change is re-sent as a local broadcast by broadcastStatus. onDestroy
 * cancels the scope, unregisters receivers, closes every manager and removes the notification.
 */
package fr.sytabex.appelles.wristband.services

import timber.log.Timber
import app.alert.PlaybackController
import analytics.AnalyticsEvents
import android.annotation.SuppressLint
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ble.WristbandManager
import app.permission.BluetoothPermissions
import dagger.MembersInjector
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.internal.managers.ServiceComponentManager
import app.wristband.WristbandState
import app.coroutines.CoroutinesDispatcherProvider
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.ui.DispatchActivity
import fr.sytabex.appelles.core.common.domain.errors.AppEllesDomainErrors
import java.io.Serializable
import javax.inject.Inject
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.wristband.toWristbandState
import no.nordicsemi.android.ble.observer.BondingObserver
import no.nordicsemi.android.ble.observer.ConnectionObserver
import app.notification.MessageEventListener
import app.permission.ForegroundServiceChecks
import app.permission.Permissions
import app.di.AppContextProvider
import app.wristband2.WristbandStore
import app.alert3.AlertTriggerMode
import usecases.IntentProvider

/**
 * Implements WristbandManager.Callbacks so each manager built in connectDevice (which passes this
 * as its callbacks) reports battery and button events straight into this service's state.
 */
@AndroidEntryPoint
class BleWristbandService : Service(), WristbandManager.Callbacks {
    @Inject
    lateinit var notificationService: MessageEventListener

    /**
     * Single source of the paired wristband: a null value stops the service, and its address is
     * the only one connectDevice accepts.
     */
    @Inject
    lateinit var wristbandStore: WristbandStore

    @Inject
    lateinit var alertService: PlaybackController

    @Inject
    lateinit var analyticsService: AnalyticsEvents

    @Inject
    lateinit var coroutinesDispatcherProvider: CoroutinesDispatcherProvider

    /**
     * Cast to AppContextProvider in showNotification, so the injected implementation must also be
     * that type or the cast throws.
     */
    @Inject
    lateinit var intentProvider: IntentProvider

    /**
     * Static helpers usable without a running instance; stateReceiver and enableBle reuse
     * hasPermissions on every call.
     */
    object Launcher {
        /**
         * True only when location or microphone permission is granted and, where a runtime
         * Bluetooth check applies, both scan and connect are granted. Example: location granted,
         * microphone denied, runtime check required, scan granted, connect denied gives the second
         * branch and false. The `or` evaluates both permission calls.
         */
        fun hasPermissions(context: Context): Boolean =
            if (
                Permissions.hasLocationPermission(context) or
                Permissions.hasMicrophonePermission(context)
            ) {
                // Branches are tried in order, so when both Bluetooth permissions are missing only
                // the scan warning is logged.
                when {
                    // Bluetooth scan
                    BluetoothPermissions.isRuntimeCheckRequired() && !BluetoothPermissions.hasScanPermission(context) -> {
                        Timber.w("Missing permission BLUETOOTH_SCAN")
                        false
                    }
                    // Bluetooth connect
                    BluetoothPermissions.isRuntimeCheckRequired() && !BluetoothPermissions.hasConnectPermission(context) -> {
                        Timber.w("Missing permission BLUETOOTH_CONNECT")
                        false
                    }
                    else -> {
                        true
                    }
                }
            } else {
                Timber.e(AppEllesDomainErrors.AlertPermissionsNotGranted())
                Timber.w("Alert permissions not granted. Cannot start BleWristbandService.")
                false
            }

        /**
         * Uses startForegroundService, which obliges the service to call startForeground soon
         * after creation; onCreate does so through showNotification. Any exception the platform
         * throws here is logged and swallowed, so callers get no failure signal.
         */
        fun start(context: Context) {
            if (hasPermissions(context)) {
                try {
                    ContextCompat.startForegroundService(
                        context.applicationContext,
                        Intent(context.applicationContext, BleWristbandService::class.java),
                    )
                } catch (e: Exception) {
                    Timber.e(e, "Cannot start BleWristbandService")
                }
            } else {
                Timber.w("Required permissions not granted. Cannot start BleWristbandService")
            }
        }
    }

    // 0: disconnected, 1: connected, 2: connecting, 3: disconnecting
    private val connectionState = MutableStateFlow(0)
    /**
     * Null until the wristband first reports a level; broadcasts before that send a null battery
     * extra.
     */
    private val batteryLevel = MutableStateFlow<Int?>(null)
    /**
     * Both inputs are StateFlows with initial values, so a pair is emitted at once; setting a
     * state to the value it already holds emits nothing.
     */
    private val statusFlow = combine(connectionState, batteryLevel) { state, level -> Pair(state, level) }

    /**
     * Coroutine scope for the service operations
     */
    private val coroutineScope: CoroutineScope by lazy {
        // Lazy so the injected dispatcher provider is read only after onCreate has injected it;
        // cancelled once in onDestroy.
        CoroutineScope(coroutinesDispatcherProvider.defaultDispatcher + CoroutineName("BleWristbandService"))
    }

    /**
     * Store the current bonded and connected wristband.
     *
     * We should store one wristband at a time.
     */
    private val connections = mutableMapOf<String, WristbandManager>()

    /**
     * Receive Bluetooth adapter state changes and device bond state changes.
     */
    private val stateReceiver =
        object : BroadcastReceiver() {
            // Permissions are re-checked on each broadcast because reading bond state and address
            // needs them; the lint warning is suppressed on that basis.
            @SuppressLint("MissingPermission")
            override fun onReceive(context: Context, intent: Intent?) {
                if (!Launcher.hasPermissions(this@BleWristbandService)) {
                    return
                }
                if (intent == null) {
                    return
                }

                // Only the two actions registered in onCreate arrive here; intermediate adapter
                // states such as turning on or off fall through unhandled.
                when (intent.action) {
                    BluetoothAdapter.ACTION_STATE_CHANGED ->
                        when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                            // STATE_OFF clears the map, so the next STATE_ON goes through
                            // connectDevice and builds fresh managers instead of finding stale
                            // entries.
                            BluetoothAdapter.STATE_ON -> {
                                enableBle()
                            }
                            BluetoothAdapter.STATE_OFF -> {
                                disconnectAll()
                            }
                        }
                    BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                        // API 33 and above use the typed getParcelableExtra; older versions use
                        // the untyped form.
                        val device: BluetoothDevice? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
                        } else {
                            intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
                        }

                        Timber.d("Bond state changed for device  ${device?.address}: ${device?.bondState}")

                        if (device != null) {
                            // BOND_BONDED connects only if the address matches the stored
                            // wristband, since connectDevice filters; BOND_NONE closes and drops
                            // the manager so a later bond starts clean. BOND_BONDING is ignored.
                            when (device.bondState) {
                                BluetoothDevice.BOND_BONDED -> {
                                    connectDevice(device)
                                }
                                BluetoothDevice.BOND_NONE -> {
                                    connections.remove(device.address)?.close()
                                }
                            }
                        }
                    }
                }
            }
        }

    /**
     * Answers a local WRISTBAND_STATUS request by re-broadcasting the current state. With an empty
     * map it tries enableBle when a wristband is stored and reports 0; otherwise each entry
     * reports 1 or 0, overwriting the connecting and disconnecting codes, and broadcasts once per
     * entry. enableBle adds nothing for an address already in the map.
     */
    private val statusReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (connections.isEmpty()) {
                    if (wristbandStore.getWristband() != null) {
                        enableBle()
                    }

                    connectionState.value = 0
                    broadcastStatus(this@BleWristbandService)
                } else {
                    connections.forEach {
                        val isConnected = it.value.isConnected
                        if (!isConnected) {
                            enableBle()
                        }

                        connectionState.value = if (isConnected) {
                            1
                        } else {
                            0
                        }

                        broadcastStatus(this@BleWristbandService)
                    }
                }
            }
        }

    // Battery manager callbacks
    override fun onBatteryLevelChanged(device: BluetoothDevice, batteryLevel: Int) {
        // The new level reaches statusFlow and hence a broadcast, then the foreground notification
        // is rebuilt with it; the device argument is not used.
        this.batteryLevel.value = batteryLevel
        showNotification(batteryLevel)
    }

    /**
     * The alert starts on the default-dispatcher scope; only a successful result is tracked and
     * announced with the device's address and its name, or an empty string when the name is null.
     * A failed result sends nothing.
     */
    override fun onButtonPressed3s(device: BluetoothDevice) {
        coroutineScope.launch {
            alertService.startAlert(AlertTriggerMode.BLE_BRACELET).onSuccess {
                analyticsService.trackAlertSent(AlertTriggerMode.BLE_BRACELET.value)
                val alert = Intent("fr.sytabex.app_elles.BROADCAST_ALERT")
                alert.putExtra(
                    "fr.sytabex.app_elles.EXTRA_DEVICE",
                    WristbandState(
                        device.address,
                        device.name ?: "",
                    ),
                )
                LocalBroadcastManager.getInstance(this@BleWristbandService).sendBroadcast(alert)
            }
        }
    }

    /**
     * Connection state callbacks of the wristband.
     */
    private val connectionCallback =
        object : ConnectionObserver {
            // Only logs; the connected state is set in onDeviceConnected.
            override fun onDeviceReady(device: BluetoothDevice) {
                Timber.i("Device ready: $device")
            }

            // Entries stay in the map after a disconnect (they leave only on BOND_NONE, adapter
            // off or destroy), so the service stops here only when no manager remains.
            override fun onDeviceDisconnected(device: BluetoothDevice, reason: Int) {
                Timber.i("Device disconnected: $device")
                connectionState.value = 0

                if (connections.isEmpty()) {
                    stopBleService()
                }
            }

            // connectionState is not touched, so a failure right after onDeviceConnecting leaves
            // it at 2.
            override fun onDeviceFailedToConnect(device: BluetoothDevice, reason: Int) {
                Timber.i("onDeviceFailedToConnect (reason: $reason) for device: $device")

                if (connections.isEmpty()) {
                    stopBleService()
                }
            }

            override fun onDeviceConnecting(device: BluetoothDevice) {
                Timber.i("Device connecting: $device")
                connectionState.value = 2
            }

            override fun onDeviceDisconnecting(device: BluetoothDevice) {
                Timber.i("Device disconnecting: $device")
                connectionState.value = 3
            }

            // Runs on every successful connection, reconnects included, so the analytics event can
            // fire several times per service lifetime.
            override fun onDeviceConnected(device: BluetoothDevice) {
                Timber.i("Device connected: $device")
                connectionState.value = 1
                analyticsService.trackBraceletConnected()
            }
        }

    /**
     * Bonding results only log here; acting on them is left to the ACTION_BOND_STATE_CHANGED
     * branch of stateReceiver. As a nested, non-inner class it holds no reference to the service.
     */
    class BondingCallback : BondingObserver {
        override fun onBonded(device: BluetoothDevice) {
            Timber.i("onBonded to device: $device")
        }

        override fun onBondingFailed(device: BluetoothDevice) {
            Timber.i("onBondingFailed for device: $device")
        }

        override fun onBondingRequired(device: BluetoothDevice) {
            Timber.i("onBondingRequired for device: $device")
        }
    }

    /**
     * Handle bonding callbacks
     */
    private val bondingCallback = BondingCallback()

    /**
     * Accepts only the stored wristband's address and only when no manager exists for it. The
     * entry is added before the connection completes, so a second call while connecting is
     * ignored. Observers are set before connect so early events reach them; connect is retried 3
     * times 100 ms apart with auto-connect and enqueued without blocking.
     */
    fun connectDevice(device: BluetoothDevice) {
        if (
            !connections.contains(device.address) &&
            device.address == wristbandStore.getWristband()?.address
        ) {
            connections.put(
                device.address,
                WristbandManager(this, this).apply {
                    setConnectionObserver(connectionCallback)
                    setBondingObserver(bondingCallback)
                    connect(device).retry(3, 100).useAutoConnect(true).enqueue()
                },
            )
        }
    }

    /**
     * Used on adapter off and in onDestroy; closing each manager before clearing leaves no open
     * connection without an entry.
     */
    private fun disconnectAll() {
        connections.forEach {
            it.value.close()
        }
        connections.clear()
    }

    /**
     * Does nothing without permissions or with a missing or disabled adapter. getRemoteDevice
     * throws IllegalArgumentException for a malformed address; then a toast is shown and the
     * stored wristband cleared, and if observeWristband emits that null, the collector started in
     * onCreate stops the service.
     */
    @SuppressLint("MissingPermission")
    fun enableBle() {
        if (!Launcher.hasPermissions(this)) {
            return
        }

        val manager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val adapter = manager.adapter

        if (adapter == null || !adapter.isEnabled) {
            Timber.w("Cannot enable BLE services as either there is no Bluetooth adapter or it is disabled")
        } else {
            Timber.i("Enabling BLE services")
            wristbandStore.getWristband()?.let {
                val macAddress = it.toWristbandState().address
                val manager =
                    getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                val adapter = manager.adapter
                if (adapter != null) {
                    try {
                        Timber.d("Connecting to device $macAddress")
                        // A device object is returned for a well-formed address even when it is
                        // out of range; reaching it is left to connectDevice.
                        adapter.getRemoteDevice(macAddress)?.also { device ->
                            connectDevice(device)
                        }
                    } catch (exception: IllegalArgumentException) {
                        Timber.e(exception)
                        Toast.makeText(
                            applicationContext,
                            R.string.prefs_notify_invalid_mac_address,
                            Toast.LENGTH_LONG,
                        ).show()
                        wristbandStore.saveWristband(null)
                    }
                }
            }
        }
    }

    /**
     * stopSelf leads to onDestroy, where all cleanup happens.
     */
    fun stopBleService() {
        Timber.v("Stopping BLE service...")
        stopSelf()
    }

    /**
     * Each call restarts the foreground state with the same notification id 12345, which replaces
     * the previous notification. Title: null level gives the connected text. Below 30 the red
     * light is set and, before Android 12, the low-battery layout is used; so 29 takes the red
     * path and 30 the neutral one. From Android 12 both paths only set the title.
     */
    @SuppressLint("InlinedApi")
    fun showNotification(batteryLevel: Int? = null) {
        val builder =
            NotificationCompat.Builder(this, "CHANNEL_ID_ACCESSORIES").apply {
                setSmallIcon(R.drawable.bluetooth_notify)
                setPriority(NotificationCompat.PRIORITY_DEFAULT)

                // Open the app when notification is tapped
                setContentIntent(
                    DispatchActivity.DeepLinkIntents.createPendingIntent(
                        (intentProvider as AppContextProvider).context,
                        "accessories",
                        24432204,
                    ),
                )

                setSound(null)
                if (batteryLevel != null) {
                    if (batteryLevel < 30) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            setContentTitle(
                                getString(R.string.notify_bracelet_battery_level, batteryLevel.toString()),
                            )
                        } else {
                            // For Android < 12 using RemoteViews with the low level layout
                            val views = RemoteViews(packageName, R.layout.notification_text).apply {
                                setTextViewText(
                                    R.id.text,
                                    getString(R.string.notify_bracelet_battery_level, batteryLevel.toString()),
                                )
                            }
                            setCustomContentView(views)
                            setCustomBigContentView(views)
                        }
                        // Change the light color if supported by the device
                        setLights(Color.RED, 3000, 3000)
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            setContentTitle(
                                getString(R.string.notify_bracelet_battery_level, batteryLevel.toString()),
                            )
                        } else {
                            // For Android < 12 using RemoteViews
                            val views = RemoteViews(packageName, R.layout.notification_text_neutral).apply {
                                setTextViewText(
                                    R.id.text,
                                    getString(R.string.notify_bracelet_battery_level, batteryLevel.toString()),
                                )
                            }
                            setCustomContentView(views)
                            setCustomBigContentView(views)
                        }
                    }
                } else {
                    setContentTitle(getString(R.string.notify_bracelet_connected))
                }
            }

        val notification = builder.build()
        // If location is allowed, LOCATION is ORed with the types already active; on the first
        // call from onCreate the service is not yet in the foreground, so that part is LOCATION
        // alone. Otherwise only CONNECTED_DEVICE is used. Example: location and microphone
        // allowed, CONNECTED_DEVICE active gives CONNECTED_DEVICE, LOCATION and MICROPHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val locationType = if (ForegroundServiceChecks.isLocationForegroundAllowed(this)) {
                // Only location
                getForegroundServiceType() or ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
            } else {
                // Connected device only
                ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE
            }
            // Always use mic as soon as the permission is granted. Cannot be changed by the user
            val type = if (ForegroundServiceChecks.isMicrophoneForegroundAllowed(this)) {
                // When the microphone type is allowed, it is ORed into the locationType computed above.
                locationType or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
            } else {
                locationType
            }
            ServiceCompat.startForeground(
                this,
                12345,
                notification,
                type,
            )
        } else {
            // Service types do not apply before Android 10, so 0 is passed.
            ServiceCompat.startForeground(
                this,
                12345,
                notification,
                0,
            )
        }
    }

    /**
     * Started-only service; binding returns no interface.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        // Injects the fields explicitly before super.onCreate, so every @Inject field, and the
        // lazy scope, is usable from the next line on.
        @Suppress("UNCHECKED_CAST")
        (ServiceComponentManager(this).generatedComponent() as MembersInjector<Service>).injectMembers(this)
        super.onCreate()

        notificationService.onCancel()

        // Create the notification
        showNotification()

        // Both receivers are registered before the stop check below, so onDestroy's unconditional
        // unregisterReceiver always finds stateReceiver registered even when the service stops at
        // once.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            statusReceiver,
            IntentFilter("fr.sytabex.app_elles.WRISTBAND_STATUS"),
        )

        registerReceiver(
            stateReceiver,
            IntentFilter(
                BluetoothAdapter.ACTION_STATE_CHANGED,
            ).apply { addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED) },
        )

        // The notification is already posted by now, so stopping here still meets the
        // foreground-start requirement.
        if (wristbandStore.getWristband() == null || !Launcher.hasPermissions(this)) {
            stopBleService()
        } else {
            // Observe data persistence changes
            coroutineScope.launch {
                // Stops the service as soon as the stored wristband becomes null, switching to the
                // main dispatcher for the stop call.
                wristbandStore.observeWristband()
                    .shareIn(coroutineScope, SharingStarted.Eagerly)
                    .map { it?.toWristbandState() }
                    .collect { state ->
                        if (state == null) {
                            withContext(coroutinesDispatcherProvider.mainDispatcher) {
                                stopBleService()
                            }
                        }
                    }
            }

            // Observe data change for UI restitution
            coroutineScope.launch {
                // The first pair is emitted at once, so a broadcast goes out right after creation
                // with state 0 and a null battery level.
                statusFlow.shareIn(coroutineScope, SharingStarted.Eagerly).collectLatest {
                    broadcastStatus(this@BleWristbandService)
                }
            }

            // Enable the Bluetooth connection
            enableBle()
        }
    }

    /**
     * Order: stop collectors, unregister both receivers, close connections, then remove the
     * foreground notification.
     */
    override fun onDestroy() {
        super.onDestroy()

        Timber.i("Service destroyed")

        // Also cancels any alert coroutine still running from onButtonPressed3s.
        coroutineScope.cancel()

        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver)

        unregisterReceiver(stateReceiver)

        disconnectAll()

        // Both calls remove the notification; the boolean form is used only below API 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            @Suppress("DEPRECATION")
            stopForeground(true)
        }
    }

    companion object {
        /**
         * Reads the stored wristband, connectionState and batteryLevel at call time rather than
         * the values statusFlow emitted. Casting the level to Serializable? selects the
         * Serializable putExtra overload, so a null level is sent as null and receivers must read
         * it as a nullable serializable Integer.
         */
        fun broadcastStatus(service: BleWristbandService) =
            Intent("fr.sytabex.app_elles.BROADCAST_WRISTBAND_STATUS").apply {
                putExtra("fr.sytabex.app_elles.EXTRA_DEVICE", service.wristbandStore.getWristband()?.toWristbandState())
                putExtra("fr.sytabex.app_elles.EXTRA_CONNECTION_STATE", service.connectionState.value)
                putExtra("fr.sytabex.app_elles.EXTRA_BATTERY_LEVEL", service.batteryLevel.value as Serializable?)
            }.also {
                LocalBroadcastManager
                    .getInstance(service)
                    .sendBroadcast(it)
            }
    }
}
