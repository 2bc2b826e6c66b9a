package com.veldalia.warymexternlib

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import com.veldalia.gtwinterface.GatewayClientHandler
import com.veldalia.gtwinterface.GatewayClientManager.GatewayClientStatus
import com.veldalia.health.HealthHandler
import com.veldalia.health.HealthIssueKey
import com.veldalia.health.HealthStatus
import com.veldalia.health.IHealthListener
import com.veldalia.protection_tracking.ProtectionTrackingUpdateAlarmReceiver
import com.veldalia.settings.LocManagerMode
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.sosmgr.AlertInteractionMode
import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.state.state.SystemState
import com.veldalia.state.statemgr.SystemStateHandler
import com.veldalia.utils.DeviceModelEnum
import com.veldalia.utils.VeldaLiaAppContext
import gateway.GatewayStandIn
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The SDK's managers that VeldaLiaCore's start brings up with the connection, each doing its job
 * against the gateway stand-in: connectivity (network lost and back), health (the status follows
 * the connection), protection tracking (the active alert rule reported), location and beacons (a
 * position and a beacon of the alert rule seen during an alert reach the gateway).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ManagersTest {

    private lateinit var application: Application
    private lateinit var gateway: GatewayStandIn
    private lateinit var core: VeldaLiaCore

    @Before
    fun setUp() {
        application = RuntimeEnvironment.getApplication()
        VeldaLiaAppContext.setContext(application)
        runCatching { WorkManager.getInstance(application) }.onFailure { WorkManager.initialize(application, Configuration.Builder().build()) }
        gateway = GatewayStandIn.start()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        application.getSharedPreferences(VeldaLiaSettingsProxy.SETTINGS_NAME, 0).edit()
            .putString("locManagerMode", LocManagerMode.LEGACY.name).commit()
        core = VeldaLiaCore(application)
    }

    private fun connect() {
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IVeldaLiaCore::class.java)) { _, _, _ -> null } as IVeldaLiaCore
        core.activate(listener, "127.0.0.1", gateway.port, DeviceModelEnum.DEVICE_MODEL_MOBILE, "AppElles")
        core.connect(GatewayStandIn.DEFAULT_LOGIN, GatewayStandIn.DEFAULT_PASSWORD, "")
        idleUntil { state() == SystemState.Ready }
    }

    @After
    fun tearDown() {
        core.deactivate()
        idleUntil { state() == SystemState.Disconnected && GatewayClientHandler().getStatus() == GatewayClientStatus.disconnected }
        gateway.close()
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.nanoTime() + 30_000_000_000
        while (!done()) {
            assertTrue("timed out", System.nanoTime() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun state() = SystemStateHandler().getSystemState()

    @Test
    fun aNetworkGoneForFifteenSecondsPutsTheSdkOfflineAndItsReturnConnectsItAgain() {
        connect()
        val connectivityManager = application.getSystemService(ConnectivityManager::class.java)!!
        val connectivity = shadowOf(connectivityManager)
        val network = connectivityManager.activeNetwork!!
        val networkInfo = connectivityManager.activeNetworkInfo
        gateway.unreachable = true
        idleUntil { state() == SystemState.ConnectionLost }

        connectivity.setActiveNetworkInfo(null)
        connectivity.networkCallbacks.forEach { it.onLost(network) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14))
        assertEquals(SystemState.ConnectionLost, state())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        idleUntil { state() == SystemState.NoInternet }

        gateway.unreachable = false
        connectivity.setActiveNetworkInfo(networkInfo)
        connectivity.networkCallbacks.forEach { it.onAvailable(network) }
        idleUntil { state() == SystemState.Ready }
    }

    @Test
    fun theHealthStatusIsCriticalWhileTheGatewayIsLostAndComesBackWithIt() {
        connect()
        val statuses = CopyOnWriteArrayList<Int>()
        val health = HealthHandler().apply {
            registerHandler()
            mapCallbackInterface(object : IHealthListener {
                override fun onHealthStatusChanged(status: Int) { statuses += status }
            })
        }
        val connected = health.getHealthStatus()
        assertNotEquals(HealthStatus.DISCONNECTED, connected)

        gateway.unreachable = true
        idleUntil { statuses.lastOrNull() == HealthStatus.CRITICAL_ISSUES }
        assertTrue(health.getHealthIssues().any { it.issueId == HealthIssueKey.CONNECTION_ERROR && it.severity == HealthHandler.Issue.Severity.SEVERITY_CRITICAL })

        gateway.unreachable = false
        idleUntil { state() == SystemState.Ready && statuses.last() == connected }
        assertTrue(health.getHealthIssues().none { it.issueId == HealthIssueKey.CONNECTION_ERROR })
        health.deregisterHandler()
    }

    @Test
    fun theActiveAlertRuleIsReportedWhereTheCommunityTracksItAndAgainAnHourLater() {
        gateway.communityTracksAlertRules = true
        connect()
        idleUntil { gateway.activeAlertRules()[GatewayStandIn.DEFAULT_LOGIN] == GatewayStandIn.ALERT_RULE_ID }
        val alarms = shadowOf(application.getSystemService(AlarmManager::class.java))
        idleUntil { alarms.scheduledAlarms.isNotEmpty() }
        val next = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.hasExtra(ProtectionTrackingUpdateAlarmReceiver.EXTRA_UPDATE_ALARM) }
        assertTrue(next.triggerAtMs - System.currentTimeMillis() in 3_590_000L..3_600_000L)
    }

    @Test
    fun aPositionTakenDuringAnAlertReachesTheGateway() {
        connect()
        val locationManager = application.getSystemService(LocationManager::class.java)!!
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        assertTrue(core.startAlert(TriggerMode.SOS_BUTTON, AlertInteractionMode.FULL))
        idleUntil { gateway.alerts().isNotEmpty() }

        shadowOf(locationManager).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 43.6; longitude = 1.44; accuracy = 30f; time = System.currentTimeMillis()
        })
        idleUntil { (43.6 to 1.44) in gateway.alertLocations().values.single() }
        core.stopAlert()
        idleUntil { gateway.alerts().values.all { it } }
    }

    @Test
    fun aBeaconOfTheAlertRuleSeenDuringAnAlertReachesTheGateway() {
        val namespace = "EDD1E5700000000000AB"
        gateway.alertRuleIndoorLocation = """{"activationMode":2,"filters":[{"protocol":1,"namespaceId":"$namespace"}]}"""
        connect()
        // An Eddystone UID beacon in range (Robolectric's scanner stands in for the radio): frame 0x00, tx power, namespace, instance
        val uid = byteArrayOf(0x00, -20) + namespace.chunked(2).map { it.toInt(16).toByte() } + byteArrayOf(0, 0, 0, 0, 0, 7)
        val record = ScanRecord.parseFromBytes(byteArrayOf(3, 0x03, 0xAA.toByte(), 0xFE.toByte(), (3 + uid.size).toByte(), 0x16, 0xAA.toByte(), 0xFE.toByte()) + uid)
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66")
        shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).addScanResult(ScanResult(device, record, -60, 0L))

        assertTrue(core.startAlert(TriggerMode.SOS_BUTTON, AlertInteractionMode.FULL))
        idleUntil { gateway.alertBeacons().values.any { it.isNotEmpty() } }
        assertEquals("$namespace##000000000007", gateway.alertBeacons().values.single().first().uppercase())
        core.stopAlert()
        idleUntil { gateway.alerts().values.all { it } }
    }
}
