package wristband.scanner.ui

import android.view.View
import wristband.device.WristbandDevice

// Click listener for the connect button.
class DeviceSelectListener(
    val device: WristbandDevice,
    val onDeviceClicked: (WristbandDevice) -> Unit
) : View.OnClickListener {
    /**
     * Reports the same device through the same callback as the row click.
     */
    override fun onClick(view: View?) {
        onDeviceClicked(device)
    }
}
