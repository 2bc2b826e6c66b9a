/*
 * Runs the wristband pairing flow on WristbandBondingActivity under Robolectric's Bluetooth
 * shadows. openPairingScreen grants permissions, enables the adapter and queues one LE scan result
 * before the activity starts, so the screen's scan lists exactly that device;
 * connectToTheListedWristband then clicks the connect button on its row. The tests then check what
 * connecting leaves behind: the stored address, the started service, the unique work in
 * WorkManager, the analytics event, and a dialog fragment that survives recreation. Main-looper
 * time is advanced by hand through idle, since the screen's work runs as posted tasks.
 */
package fr.sytabex.appelles.wristband.ui

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import app.testing.AppStartRunner
import app.testing.LoggedAnalyticsEvents
import app.testing.appGraph
import fr.sytabex.app_elles.R
import fr.sytabex.app_elles.core.android.AppEllesApplication
import fr.sytabex.appelles.wristband.services.BleWristbandService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import wristband.scanner.ui.ConnectionDialogFragment
import java.time.Duration

/**
 * Pairing a wristband from the accessories screen: the scanner lists the wristband that Robolectric's
 * Bluetooth shadows advertise (standing in for the device), the user connects to it, and the
 * wristband service's "connected" status closes the screen. The screen and its scanner are injected by the app graph.
 */
@RunWith(AppStartRunner::class)
@Config(application = AppEllesApplication::class, shadows = [LoggedAnalyticsEvents::class])
class WristbandPairingTest {
    private val application = RuntimeEnvironment.getApplication()
    private val analytics = LoggedAnalyticsEvents.names
    private val wristbands = appGraph.wristbandStore.get()
    /**
     * Used to check that connecting enqueued the service checker's unique work.
     */
    private val workManager = WorkManager.getInstance(application)

    /**
     * Advances the main looper eight times by ms, 800 ms in all by default; each step runs the
     * tasks due by then, including those posted by the previous step.
     */
    private fun idle(ms: Long = 100) = repeat(8) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)) }

    /** The pairing screen, opened while the wristband advertises its service, 0xfdf0. */
    private fun openPairingScreen(): ActivityController<WristbandBondingActivity> {
        // Granted before the activity is built, so they already hold when the screen starts.
        shadowOf(application).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
        )
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        // This address is what the store must hold after connecting.
        val device = adapter.getRemoteDevice("00:11:22:33:44:66")
        shadowOf(device).setName("App-Elles")
        // In the standard advertising layout the first byte counts the bytes that follow, and a
        // 16-bit UUID's bytes come low byte first, hence 0xf0 before 0xfd.
        val record = ScanRecord.parseFromBytes(byteArrayOf(3, 0x03, 0xf0.toByte(), 0xfd.toByte()))
        // -50 is the RSSI and 0L the timestamp; the result waits in the scanner shadow until the
        // screen starts scanning.
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, record, -50, 0L))
        // setup() takes the activity through create, start and resume, so the scan is running on
        // return.
        return Robolectric.buildActivity(WristbandBondingActivity::class.java).setup()
    }

    private fun connectToTheListedWristband(activity: WristbandBondingActivity) {
        val list = activity.findViewById<RecyclerView>(R.id.scanner_devices_recycler)!!
        // Exactly one row, from the single queued scan result; a second result would fail this
        // before any click.
        assertEquals(1, list.adapter!!.itemCount)
        // findViewHolderForAdapterPosition needs the row laid out, which the idle() the callers
        // run before this provides.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<Button>(R.id.connect_button)!!.performClick()
        idle()
    }

    @Test
    fun aFoundWristbandIsPairedAndItsConnectionClosesThePairingScreen() {
        val activity = openPairingScreen().get()
        idle()
        connectToTheListedWristband(activity)

        assertEquals("00:11:22:33:44:66", wristbands.getWristband()?.address)
        // nextStartedService returns and removes the earliest started service not yet read, so
        // BleWristbandService must be the first one started.
        assertEquals(BleWristbandService::class.java.name, shadowOf(application).nextStartedService.component?.className)
        // One entry under this unique name; connecting once must not enqueue the checker twice.
        assertEquals(1, workManager.getWorkInfosForUniqueWork("fr.sytabex.app_elles.WORKER_NAME_BLE_WRISTBAND_SERVICE_CHECKER").get().size)

        // The wristband service tells the screen the wristband is connected.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
            Intent("fr.sytabex.app_elles.BROADCAST_WRISTBAND_STATUS").putExtra("fr.sytabex.app_elles.EXTRA_CONNECTION_STATE", 1)
        )
        // Lets the screen's receiver handle the status broadcast before its effects are asserted.
        idle()
        assertTrue(analytics.contains("braceletPaired"))
        // The connected status is what closes the screen, so it is finishing right after.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theConnectionDialogOutlivesARotation() {
        val controller = openPairingScreen()
        idle()
        connectToTheListedWristband(controller.get())
        // recreate() destroys and rebuilds the activity as a configuration change does; the dialog
        // is then looked up in the new activity's fragment manager.
        controller.recreate()
        idle()
        assertTrue(controller.get().supportFragmentManager.findFragmentByTag("WristbandConnectionDialogFragment") is ConnectionDialogFragment)
    }

    @Test
    fun bluetoothTurnedOffWhileScanningShowsItsPanelAndTheScreenSettles() {
        val activity = openPairingScreen().get()
        idle()
        // Disabling the shadow alone tells the screen nothing; the broadcast below announces the
        // change.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        application.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        val looper = shadowOf(Looper.getMainLooper())
        // Runs at most 200 tasks one by one, so a screen that kept posting work without end would
        // leave the looper busy and fail the next assert.
        repeat(200) { if (!looper.isIdle) looper.runOneTask() }
        assertTrue(looper.isIdle)
        // The disabled panel is shown once the screen has settled.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.scanner_disabled_panel)!!.visibility)
    }
}
