/*
 * Runs the SDK's managers end to end under Robolectric against a gateway that each test can make
 * unreachable or give an alert rule, beacon data or crisis plan. Most tests go through connect():
 * it turns Bluetooth on and allows it, activates the core as a mobile host, logs in with the
 * gateway's default account and blocks until the state is Ready. Tests that shape what the login
 * receives set those values on the gateway before connecting. Each test then acts on the platform
 * (network callbacks, looper time, alarms, location, scan results, time zone) or on the gateway.
 * It then polls with waitFor on the system state, listener output or what the gateway recorded.
 */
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
import app.testing.SdkSession
import app.testing.waitFor
import com.veldalia.beacon.Beacon
import com.veldalia.beacon.BeaconHandler
import com.veldalia.beacon.IBeaconListener
import com.veldalia.crisismgr.CrisisManager
import com.veldalia.gtwinterface.BeaconProtocol
import com.veldalia.gtwinterface.attrs.AttrBeacon
import com.veldalia.health.HealthHandler
import com.veldalia.health.HealthIssueKey
import com.veldalia.health.HealthStatus
import com.veldalia.health.IHealthListener
import com.veldalia.protection_tracking.ProtectionTrackingUpdateAlarmReceiver
import com.veldalia.securityrulemgr.SecurityRulesHandler
import com.veldalia.sosmgr.AlertInteractionMode
import com.veldalia.sostriggermgr.TriggerMode
import com.veldalia.state.state.SystemState
import com.veldalia.settings.VeldaLiaSettingsProxy
import com.veldalia.state.statemgr.OfflineControllerAlarmReceiver
import com.veldalia.state.statemgr.SystemStateHandler
import com.veldalia.utils.DeviceModelEnum
import gateway.GatewayStandIn
import java.time.Duration
import java.util.SimpleTimeZone
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The SDK's managers that VeldaLiaCore's start brings up with the connection, each doing its job
 * against the gateway stand-in: connectivity (network lost and back), health (the status follows
 * the connection), protection tracking (the active alert rule reported), location and beacons (a
 * position and a beacon of the alert rule seen during an alert reach the gateway), the state manager's auto ON/OFF
 * (the alert rule's time slots), and the crisis manager, brought up as a host's first use does (the crisis rule's
 * auto actions when a crisis the user started goes on).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ManagersTest {

    /**
     * Each test instance gets its own rule, and the getters below read through it rather than
     * holding a copy.
     */
    @get:Rule
    val sdk = SdkSession()
    private val application get() = sdk.application
    private val gateway get() = sdk.gateway
    /**
     * Set by connect() or directly by the auto-slot test; reading it before either throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var core: VeldaLiaCore

    /** The user connected through VeldaLiaCore as a phone host activates it, Bluetooth on and allowed. */
    private fun connect() {
        // Bluetooth is enabled and its scan and connect permissions are granted before activation,
        // so the core finds Bluetooth on and allowed when it starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        core = sdk.activate(DeviceModelEnum.DEVICE_MODEL_MOBILE)
        core.connect(GatewayStandIn.DEFAULT_LOGIN, GatewayStandIn.DEFAULT_PASSWORD, "")
        // Blocks until Ready, so every test that calls this starts from a fully connected session.
        waitFor { state() == SystemState.Ready }
    }

    /**
     * Builds a new handler on each call and reads the current state; callers poll this inside
     * waitFor.
     */
    private fun state() = SystemStateHandler().getSystemState()

    @Test
    fun aNetworkGoneForFifteenSecondsPutsTheSdkOfflineAndItsReturnConnectsItAgain() {
        connect()
        val connectivityManager = application.getSystemService(ConnectivityManager::class.java)!!
        val connectivity = shadowOf(connectivityManager)
        val network = connectivityManager.activeNetwork!!
        val networkInfo = connectivityManager.activeNetworkInfo
        // The gateway goes first, so the state drops from Ready to ConnectionLost before the
        // phone's network is removed.
        gateway.unreachable = true
        waitFor { state() == SystemState.ConnectionLost }

        // Network loss as Android reports it: no active network info, then onLost on every
        // registered callback.
        connectivity.setActiveNetworkInfo(null)
        connectivity.networkCallbacks.forEach { it.onLost(network) }
        // This pins the offline delay between 14 and 15 seconds. After 14 seconds of main-looper
        // time the state must still be ConnectionLost. Only after the 15th second does NoInternet
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14))
        assertEquals(SystemState.ConnectionLost, state())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor { state() == SystemState.NoInternet }

        // The gateway is made reachable before the network returns, so the reconnect that
        // onAvailable sets off can reach it.
        gateway.unreachable = false
        connectivity.setActiveNetworkInfo(networkInfo)
        connectivity.networkCallbacks.forEach { it.onAvailable(network) }
        waitFor { state() == SystemState.Ready }
    }

    @Test
    fun theHealthStatusIsCriticalWhileTheGatewayIsLostAndComesBackWithIt() {
        connect()
        // Copy-on-write, because listener calls and the waitFor reads may run on different
        // threads.
        val statuses = CopyOnWriteArrayList<Int>()
        val health = HealthHandler().apply {
            registerHandler()
            mapCallbackInterface(object : IHealthListener {
                override fun onHealthStatusChanged(status: Int) { statuses += status }
            })
        }
        // The status while connected, kept so the test can check that the same value comes back
        // once the gateway returns.
        val connected = health.getHealthStatus()
        assertNotEquals(HealthStatus.DISCONNECTED, connected)

        gateway.unreachable = true
        // Only the latest status counts, so a CRITICAL_ISSUES that was already followed by another
        // value does not satisfy the wait.
        waitFor { statuses.lastOrNull() == HealthStatus.CRITICAL_ISSUES }
        assertTrue(health.getHealthIssues().any { it.issueId == HealthIssueKey.CONNECTION_ERROR && it.severity == HealthHandler.Issue.Severity.SEVERITY_CRITICAL })

        gateway.unreachable = false
        // Both must hold at once: the state is back to Ready and the last reported status equals
        // the baseline.
        waitFor { state() == SystemState.Ready && statuses.last() == connected }
        assertTrue(health.getHealthIssues().none { it.issueId == HealthIssueKey.CONNECTION_ERROR })
        health.deregisterHandler()
    }

    @Test
    fun theActiveAlertRuleIsReportedWhereTheCommunityTracksItAndAgainAnHourLater() {
        // Set before connecting, so the login meets a community that tracks alert rules.
        gateway.communityTracksAlertRules = true
        connect()
        // The gateway records the active rule per login; the default login's entry must become the
        // rule's id.
        waitFor { gateway.activeAlertRules()[GatewayStandIn.DEFAULT_LOGIN] == GatewayStandIn.ALERT_RULE_ID }
        val alarms = shadowOf(application.getSystemService(AlarmManager::class.java))
        waitFor { alarms.scheduledAlarms.isNotEmpty() }
        // Picks the one alarm whose intent carries the update extra; single() fails if there are
        // none or several.
        val next = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.hasExtra(ProtectionTrackingUpdateAlarmReceiver.EXTRA_UPDATE_ALARM) }
        // The next report is due one hour later (3_600_000 ms). The 10-second lower slack covers
        // the time between scheduling and this check.
        assertTrue(next.triggerAtMs - System.currentTimeMillis() in 3_590_000L..3_600_000L)
    }

    @Test
    fun outsideTheAlertRulesAutoSlotTheUserGoesOffAndTheSlotsAlarmBringsThemBackOn() {
        // The default zone is JVM-wide, so it is saved here and restored in finally to keep it
        // from leaking into later tests.
        val zone = TimeZone.getDefault()
        /** The phone's local time set to [hour]:[minute] (through its time zone: the wall clock can't be moved). */
        fun localTimeIs(hour: Int, minute: Int) {
            val day = 86_400_000L
            // The offset is the wanted milliseconds since midnight minus the current UTC
            // milliseconds into the day, wrapped into [0, day). For example, 08:30 is 30_600_000;
            // at 06:00 UTC (21_600_000) the offset is 9_000_000, that is UTC+2:30.
            val offset = Math.floorMod((hour * 60 + minute) * 60_000L - System.currentTimeMillis() % day, day)
            // Offsets of half a day or more are shifted down by one day into [-12h, +12h), with
            // the same wall time. For example, +20h becomes -4h.
            TimeZone.setDefault(SimpleTimeZone((if (offset >= day / 2) offset - day else offset).toInt(), "phone"))
        }
        try {
            localTimeIs(8, 30)
            // Auto mode is on by default, with one slot from 09:00 to 10:00 on all seven listed
            // days. It is set before connecting so the login picks it up.
            gateway.alertRuleParameters = """{"voiceInteractionMode":1,"autoModeEnabledByDefault":true,
                "autoModeSlots":[{"startHour":9,"startMinute":0,"endHour":10,"endMinute":0,"days":[1,2,3,4,5,6,7]}]}"""
            core = sdk.activate(DeviceModelEnum.DEVICE_MODEL_MOBILE)
            core.connect(GatewayStandIn.DEFAULT_LOGIN, GatewayStandIn.DEFAULT_PASSWORD, "")
            // At 08:30, outside the slot, the user ends up in private life with the state
            // Disconnected instead of Ready.
            waitFor { VeldaLiaSettingsProxy.privateLifeOn() && state() == SystemState.Disconnected }
            val alarms = shadowOf(application.getSystemService(AlarmManager::class.java))
            // Only the alarm aimed at OfflineControllerAlarmReceiver is taken; single() also
            // checks that there is exactly one.
            val alarm = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.component?.className == OfflineControllerAlarmReceiver::class.java.name }
            // From 08:30 the slot opens 30 minutes later, so the trigger must lie strictly ahead
            // and at most 1_800_000 ms away.
            assertTrue(alarm.triggerAtMs - System.currentTimeMillis() in 1..1_800_000L) // at 09:00

            // The clock is moved into the slot before the alarm is fired by hand, so the receiver
            // runs at 09:30.
            localTimeIs(9, 30)
            alarm.operation!!.send()
            waitFor { state() == SystemState.Ready }
            assertFalse(VeldaLiaSettingsProxy.privateLifeOn())
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun aPositionTakenDuringAnAlertReachesTheGateway() {
        connect()
        val locationManager = application.getSystemService(LocationManager::class.java)!!
        // Location permissions and the network provider are enabled after connecting and before
        // the alert starts.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        assertTrue(core.startAlert(TriggerMode.SOS_BUTTON, AlertInteractionMode.FULL))
        // The alert must exist on the gateway before a position is sent, so that the position
        // belongs to it.
        waitFor { gateway.alerts().isNotEmpty() }

        shadowOf(locationManager).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 43.6; longitude = 1.44; accuracy = 30f; time = System.currentTimeMillis()
        })
        // single() requires exactly one alert with locations, and its list must contain the
        // simulated coordinates.
        waitFor { (43.6 to 1.44) in gateway.alertLocations().values.single() }
        core.stopAlert()
        // The gateway's per-alert flag is true once an alert has ended; the wait holds only when
        // every alert has ended.
        waitFor { gateway.alerts().values.all { it } }
    }

    /** An Eddystone UID beacon of [namespace] in range (Robolectric's scanner stands in for the radio): frame 0x00, tx power, namespace, instance 7. */
    private fun beaconInRange(namespace: String) {
        // The namespace's hex digits are parsed in pairs, so 20 digits give 10 bytes. With the
        // frame byte, tx power and the 6-byte instance, the frame is 18 bytes.
        val uid = byteArrayOf(0x00, -20) + namespace.chunked(2).map { it.toInt(16).toByte() } + byteArrayOf(0, 0, 0, 0, 0, 7)
        // The service-data length byte counts its type byte and the two UUID bytes ahead of the
        // frame: 3 + 18 = 21.
        val record = ScanRecord.parseFromBytes(byteArrayOf(3, 0x03, 0xAA.toByte(), 0xFE.toByte(), (3 + uid.size).toByte(), 0x16, 0xAA.toByte(), 0xFE.toByte()) + uid)
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66")
        // RSSI -60 and timestamp 0; the result is queued on Robolectric's scanner for the SDK's
        // scan to report.
        shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).addScanResult(ScanResult(device, record, -60, 0L))
    }

    @Test
    fun aBeaconOfTheAlertRuleSeenDuringAnAlertReachesTheGateway() {
        val namespace = "EDD1E5700000000000AB"
        // The rule's indoor-location filter names the namespace that beaconInRange then
        // advertises, so the beacon matches it.
        gateway.alertRuleIndoorLocation = """{"activationMode":2,"filters":[{"protocol":1,"namespaceId":"$namespace"}]}"""
        connect()
        beaconInRange(namespace)

        alertCarriesBeacon(namespace)
    }

    /** An alert raised now reaches the gateway with the beacon of [namespace] seen, then ends. */
    private fun alertCarriesBeacon(namespace: String) {
        assertTrue(core.startAlert(TriggerMode.SOS_BUTTON, AlertInteractionMode.FULL))
        // Waits until any alert on the gateway carries at least one beacon.
        waitFor { gateway.alertBeacons().values.any { it.isNotEmpty() } }
        // The id is the namespace, "##", then the 12 hex digits of the instance bytes 0,0,0,0,0,7,
        // giving 000000000007. It is uppercased before comparison so that case does not matter.
        assertEquals("$namespace##000000000007", gateway.alertBeacons().values.single().first().uppercase())
        core.stopAlert()
        waitFor { gateway.alerts().values.all { it } }
    }

    /** Geo-zone mode: the rule's beacons are watched as soon as the rule is the user's, so one seen before an alert goes with the alert once the gateway takes it. */
    @Test
    fun aBeaconSeenInTheAlertRulesZoneGoesWithTheNextAlert() {
        val namespace = "EDD1E5700000000000CD"
        gateway.alertRuleIndoorLocation = """{"activationMode":1,"filters":[{"protocol":1,"namespaceId":"$namespace"}]}"""
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // The beacon is in range before the login, so it can be seen as soon as the rule's beacons
        // are watched.
        beaconInRange(namespace)
        connect()
        // A last beacon known while the gateway still has no alert shows the beacon was seen
        // before any alert.
        waitFor { BeaconHandler().getLastBeacon() != null }
        assertTrue(gateway.alerts().isEmpty())

        alertCarriesBeacon(namespace)
    }

    @Test
    fun aBeaconsInformationIsDownloadedFromTheGateway() {
        // The id has the same namespace##instance form that the alert tests check.
        val deviceId = "EDD1E5700000000000EF##000000000009"
        // The gateway serves this record for the id once it is asked for it.
        gateway.beaconInformation[deviceId] = AttrBeacon().apply {
            this.deviceId = deviceId; protocol = BeaconProtocol.EDDYSTONE; latitude = 43.6; longitude = 1.44
            place = "Hall A"; floor = "2"; room = "204"
        }
        connect()
        val downloaded = CopyOnWriteArrayList<Beacon>()
        val beacons = BeaconHandler().apply {
            mapCallbackInterface(object : IBeaconListener { override fun onBeaconInformationDownloaded(beacon: Beacon) { downloaded += beacon } })
            registerHandler()
        }
        beacons.downloadBeaconInformation(deviceId)
        waitFor { downloaded.isNotEmpty() }
        val beacon = downloaded.single()
        assertTrue(beacon.isInformationDownloaded)
        // Latitude and longitude are compared through their string forms, "43.6" and "1.44".
        assertEquals(listOf("Hall A", "2", "204", "43.6", "1.44"), listOf(beacon.place, beacon.floor, beacon.room, "${beacon.latitude}", "${beacon.longitude}"))
        beacons.deregisterHandler()
    }

    @Test
    fun aCrisisTheUserStartedRunsItsRulesAutoActionsOnceThoughItsOngoingEventComesAgain() {
        // A plan with a single auto-run action whose text is what the gateway must receive for
        // each crisis.
        gateway.crisisRuleActionPlan = """[{"id":1,"label":"Warn","type":8,"autorun":"CRISIS_BEGINNING_TRIGGER_PHONE","parameters":{"text":"Meet in hall A"}}]"""
        connect()
        // Brings the crisis manager up as a host's first use does; the returned instance is not
        // kept.
        CrisisManager.get()
        // No crisis event is sent until the crisis rule's actions are stored locally.
        waitFor { SecurityRulesHandler().getActionsFromCrisisRuleId(GatewayStandIn.CRISIS_RULE_ID).isNotEmpty() }

        // Crisis 41 is reported twice, then 42; the repeated event must not run the action a
        // second time.
        gateway.crisisOngoing(GatewayStandIn.DEFAULT_LOGIN, 41)
        gateway.crisisOngoing(GatewayStandIn.DEFAULT_LOGIN, 41)
        gateway.crisisOngoing(GatewayStandIn.DEFAULT_LOGIN, 42)
        waitFor { gateway.crisisTexts().any { it.first == 42L } }
        // Exactly one text per crisis id, in order: 41 once despite its two events, then 42.
        assertEquals(listOf(41L to "Meet in hall A", 42L to "Meet in hall A"), gateway.crisisTexts())
    }
}
