/*
 * Passes the captured device to onDeviceClicked, the same callback the row listener gets, so the
 * button and the row act alike.
 */
package wristband.scanner.ui

import android.view.View
import fr.sytabex.appelles.wristband.DiscoveredBluetoothDevice

// Click listener for the connect button.
class DeviceSelectListener(
    val device: DiscoveredBluetoothDevice,
    val onDeviceClicked: (DiscoveredBluetoothDevice) -> Unit
) : View.OnClickListener {
    override fun onClick(view: View?) {
        onDeviceClicked(device)
    }
}
