/*
 * Supplies RecyclerView rows from the devices list. It inflates one layout per row and binds each
 * position's device address and click listeners.
 */
package wristband.scanner.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fr.sytabex.appelles.wristband.R
import fr.sytabex.appelles.wristband.DiscoveredBluetoothDevice

/**
 * Lists the scanned devices; both a row and its connect button report
 * clicks to [onDeviceClicked].
 */
class DeviceAdapter(
        val onDeviceClicked: (DiscoveredBluetoothDevice) -> Unit
) : RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder>() {

    /**
     * The list is replaced as a whole, and the adapter does not notify itself. A caller must call
     * notifyDataSetChanged after assigning it, as the abort path does.
     */
    var devices = listOf<DiscoveredBluetoothDevice>()

    override fun getItemCount(): Int = devices.size

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): DeviceViewHolder {
        // Inflating with attachToRoot false lets RecyclerView attach the view itself, while parent
        // still supplies the layout params.
        val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.device_in_range_tooltip, parent, false)

        return DeviceViewHolder(view)
    }

    override fun onBindViewHolder(
            holder: DeviceViewHolder,
            position: Int
    ) {
        // Listeners are set again on every bind because holders are reused across positions. Each
        // listener captures this position's device.
        val device = devices[position]
        holder.deviceName.text = device.device.getAddress()
        holder.itemView.setOnClickListener(
                DeviceClickListener(device, onDeviceClicked)
        )
        holder.connectButton.setOnClickListener(
                DeviceSelectListener(device, onDeviceClicked)
        )
    }

    // Simple ViewHolder class for use by the RecyclerView.Adapter
    class DeviceViewHolder(
            itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * requireViewById throws if either id is missing from the layout, so the error shows up
         * when the holder is created.
         */
        val deviceName: TextView = itemView.requireViewById(R.id.connect_device_text)
        val connectButton: Button = itemView.requireViewById(R.id.connect_button)
    }
}
