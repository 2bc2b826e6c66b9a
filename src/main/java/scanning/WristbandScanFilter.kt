package scanning

import android.os.ParcelUuid
import androidx.lifecycle.LiveData
import fr.sytabex.appelles.wristband.DiscoveredBluetoothDevice
import no.nordicsemi.android.support.v18.scanner.ScanResult
import java.util.UUID

/**
 * The wristbands found by the scan: a result is kept when it advertises [serviceUuid] or one of
 * [names]; a device seen again is updated in place.
 */
class WristbandScanFilter(
    private val serviceUuid: UUID,
    private val names: List<String>,
) : LiveData<List<DiscoveredBluetoothDevice>>(emptyList()) {
    private val devices = mutableListOf<DiscoveredBluetoothDevice>()

    /** Returns whether the result is a wristband. */
    fun deviceDiscovered(result: ScanResult): Boolean {
        val record = result.scanRecord
        val name = record?.deviceName ?: result.device.name
        val matches = record?.serviceUuids?.contains(ParcelUuid(serviceUuid)) == true || name in names
        if (matches) {
            val found = DiscoveredBluetoothDevice(result.device, name ?: result.device.address, result.rssi)
            val index = devices.indexOfFirst { it.device.address == result.device.address }
            if (index >= 0) devices[index] = found else devices += found
            value = devices.toList()
        }
        return matches
    }

    fun clear() {
        devices.clear()
        value = emptyList()
    }
}
