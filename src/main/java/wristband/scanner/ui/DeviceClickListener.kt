/*
 * Passes the device captured at bind time to onDeviceClicked on click, ignoring which view was
 * clicked.
 */
package wristband.scanner.ui

import android.view.View
import fr.sytabex.appelles.wristband.DiscoveredBluetoothDevice

// Click listener for the whole card view
class DeviceClickListener(
    val device: DiscoveredBluetoothDevice,
    val onDeviceClicked: (DiscoveredBluetoothDevice) -> Unit
) : View.OnClickListener {
    override fun onClick(view: View?) {
        onDeviceClicked(device)
    }
}
