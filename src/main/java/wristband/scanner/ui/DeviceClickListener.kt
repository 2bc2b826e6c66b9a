package wristband.scanner.ui

import android.view.View
import wristband.device.WristbandDevice

// Click listener for the whole card view
class DeviceClickListener(
    val device: WristbandDevice,
    val onDeviceClicked: (WristbandDevice) -> Unit
) : View.OnClickListener {
    /**
     * The view argument is ignored; the bound device is always reported.
     */
    override fun onClick(view: View?) {
        onDeviceClicked(device)
    }
}
