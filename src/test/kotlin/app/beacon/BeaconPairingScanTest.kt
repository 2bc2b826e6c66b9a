package app.beacon

import android.app.Notification
import app.beacon2.BeaconDetectorImpl
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** An Eddystone-UID beacon of [namespace] as the beacon library ranges it. */
internal fun eddystone(namespace: String, address: String) = Beacon.Builder()
    .setId1(namespace).setId2("0x000000000001")
    .setServiceUuid(0xfeaa).setBeaconTypeCode(0x00)
    .setBluetoothAddress(address).build()

@RunWith(RobolectricTestRunner::class)
class BeaconPairingScanTest {
    @Test
    fun rangedAppEllesBeaconsAreListedForPairingAndOthersDropped() {
        val manager = BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication())
        val monitor = StateBeaconMonitorImpl(manager, BeaconDetectorImpl())
        monitor.startForeground(Notification())

        manager.getRegionViewModel(monitor.region).rangedBeacons.value = listOf(
            eddystone("0x6170702d656c6c657301", "AA:BB:CC:DD:EE:01"),
            eddystone("0x00000000000000000000", "AA:BB:CC:DD:EE:02"),
        )
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("AA:BB:CC:DD:EE:01"), monitor.observeBeaconState().value.map { it.beacon.bluetoothAddress })
    }
}
