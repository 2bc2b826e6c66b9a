package ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import no.nordicsemi.android.ble.BleManager
import java.util.UUID

/**
 * The connection to one BLE wristband (Nordic BLE library): its battery level (standard battery
 * service) and its alert button, which notifies a press held 3 seconds.
 * Stand-in: the wristband's GATT protocol is not in the tree; the UUIDs and button code below are
 * this build's own.
 */
class WristbandManager(context: Context, private val callbacks: Callbacks) : BleManager(context) {

    interface Callbacks {
        fun onBatteryLevelChanged(device: BluetoothDevice, batteryLevel: Int)
        fun onButtonPressed3s(device: BluetoothDevice)
    }

    private var batteryLevel: BluetoothGattCharacteristic? = null
    private var button: BluetoothGattCharacteristic? = null

    override fun isRequiredServiceSupported(gatt: BluetoothGatt): Boolean {
        button = gatt.getService(WRISTBAND_SERVICE)?.getCharacteristic(BUTTON_CHARACTERISTIC)
        batteryLevel = gatt.getService(BATTERY_SERVICE)?.getCharacteristic(BATTERY_LEVEL_CHARACTERISTIC)
        return button != null
    }

    override fun initialize() {
        setNotificationCallback(button).with { device, data ->
            if (data.getIntValue(android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT8, 0) == BUTTON_PRESSED_3S) {
                callbacks.onButtonPressed3s(device)
            }
        }
        enableNotifications(button).enqueue()
        batteryLevel?.let { characteristic ->
            val onLevel = { device: BluetoothDevice, data: no.nordicsemi.android.ble.data.Data ->
                data.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0)?.let { callbacks.onBatteryLevelChanged(device, it) }
                Unit
            }
            setNotificationCallback(characteristic).with(onLevel)
            readCharacteristic(characteristic).with(onLevel).enqueue()
            enableNotifications(characteristic).enqueue()
        }
    }

    override fun onServicesInvalidated() {
        button = null
        batteryLevel = null
    }

    companion object {
        /** The wristband's service, as its scan filter names it. */
        val WRISTBAND_SERVICE: UUID = UUID.fromString("0000fdf0-0000-1000-8000-00805f9b34fb")
        val BUTTON_CHARACTERISTIC: UUID = UUID.fromString("0000fdf1-0000-1000-8000-00805f9b34fb")
        const val BUTTON_PRESSED_3S = 1
        val BATTERY_SERVICE: UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")
        val BATTERY_LEVEL_CHARACTERISTIC: UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb")
    }
}
