package fr.sytabex.appelles.wristband.ui

import analytics.AnalyticsEvents
import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.os.Looper
import android.widget.Button
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkManager
import app.testing.ActivityGraphApplication
import app.testing.recorder
import app.wristband.WristbandStatusReceiver
import app.wristband2.SharedPrefsWristbandStore
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import fr.sytabex.app_elles.R
import fr.sytabex.appelles.wristband.services.BleWristbandService
import fr.sytabex.appelles.wristband.ui.viewmodels.paireddevices.PairedWristbandViewModel
import fr.sytabex.appelles.wristband.ui.viewmodels.scanner.WristbandScannerViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import wristband.scanner.ui.WristbandScannerFragment
import wristband.worker.WristbandCheckerScheduler
import java.time.Duration

/**
 * Pairing a wristband from the accessories screen: the scanner lists the wristband that Robolectric's
 * Bluetooth shadows advertise (standing in for the device), the user connects to it, and the
 * wristband service's "connected" status closes the screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ActivityGraphApplication::class)
class WristbandPairingTest {
    private val application = RuntimeEnvironment.getApplication() as ActivityGraphApplication
    private val analytics = mutableListOf<String>()
    private val wristbands = SharedPrefsWristbandStore(
        application.getSharedPreferences("wristband", 0), Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    )
    private val workManager: WorkManager = runCatching { WorkManager.getInstance(application) }.getOrElse {
        WorkManager.initialize(application, Configuration.Builder().build())
        WorkManager.getInstance(application)
    }

    private fun idle(ms: Long = 100) = repeat(8) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)) }

    @Test
    fun aFoundWristbandIsPairedAndItsConnectionClosesThePairingScreen() {
        shadowOf(application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
        )
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val device = adapter.getRemoteDevice("00:11:22:33:44:66")
        shadowOf(device).setName("App-Elles")
        // The wristband advertises its service, 0xfdf0.
        val record = ScanRecord.parseFromBytes(byteArrayOf(3, 0x03, 0xf0.toByte(), 0xfd.toByte()))
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, record, -50, 0L))

        val events = recorder<AnalyticsEvents>(analytics)
        application.inject = { activity -> (activity as WristbandBondingActivity).analyticsService = events }
        application.injectFragment = { fragment ->
            fragment as WristbandScannerFragment
            fragment.dataStore = wristbands
            fragment.wristbandStatusBroadcastReceiver = WristbandStatusReceiver(fragment.requireActivity())
            fragment.externalContentService = recorder(mutableListOf())
        }
        application.viewModels = mapOf(
            PairedWristbandViewModel::class.java to { PairedWristbandViewModel(events, wristbands) },
            WristbandScannerViewModel::class.java to {
                WristbandScannerViewModel(application, WristbandCheckerScheduler(wristbands, workManager), wristbands)
            },
        )
        val activity = Robolectric.buildActivity(WristbandBondingActivity::class.java).setup().get()
        idle()

        val list = activity.findViewById<RecyclerView>(R.id.scanner_devices_recycler)!!
        assertEquals(1, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<Button>(R.id.connect_button)!!.performClick()
        idle()

        assertEquals("00:11:22:33:44:66", wristbands.getWristband()?.address)
        assertEquals(BleWristbandService::class.java.name, shadowOf(application).nextStartedService.component?.className)
        assertEquals(1, workManager.getWorkInfosForUniqueWork("fr.sytabex.app_elles.WORKER_NAME_BLE_WRISTBAND_SERVICE_CHECKER").get().size)

        // The wristband service tells the screen the wristband is connected.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
            Intent("fr.sytabex.app_elles.BROADCAST_WRISTBAND_STATUS").putExtra("fr.sytabex.app_elles.EXTRA_CONNECTION_STATE", 1)
        )
        idle()
        assertTrue(analytics.contains("trackBraceletPaired()"))
        assertTrue(activity.isFinishing)
    }
}
