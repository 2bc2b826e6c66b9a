package com.veldalia.panicbutton.pbmanager

import android.bluetooth.BluetoothGattDescriptor
import java.util.UUID

/**
 * GATT services, characteristics and values of the BLE panic button ("V.ALRT").
 * The Bluetooth SIG ones (battery service and level, client characteristic configuration) are the
 * standard assigned numbers. The button's own services and characteristics, and the app
 * verification value, are not in this tree: the values below are this project's own, shared by
 * the app and by the tests' stand-in button; a real button needs its maker's values here.
 */
object PBConstants {
    private fun sig(shortUuid: String): UUID = UUID.fromString("0000$shortUuid-0000-1000-8000-00805f9b34fb")
    private fun own(shortUuid: String): UUID = UUID.fromString("0000$shortUuid-7665-6c64-616c-6961706200bb")

    /** Advertised by the button; the BLE scan filters on it. */
    @JvmField val SERVICE_ALERT: UUID = own("a000")

    @JvmField val SERVICE_VSN_SIMPLE_SERVICE: UUID = own("a100")
    /** Written with the detection mode byte (1 press, 4 fall, 16 immobility, or their sums). */
    @JvmField val CHAR_DETECTION_CONFIG: UUID = own("a101")
    /** Notifies one byte: 0 release, 1 press, 4 fall. */
    @JvmField val CHAR_DETECTION_NOTIFY: UUID = own("a102")
    @JvmField val CHAR_APP_VERIFICATION: UUID = own("a103")
    @JvmField val NEW_APP_VERIFICATION_VALUE: ByteArray = byteArrayOf(0x01)

    /** Notifies each axis as an unsigned 16-bit little-endian value. */
    @JvmField val SERVICE_VSN_ACCELEROMETER_SERVICE: UUID = own("a200")
    @JvmField val AXIS_X_DETECTION_NOTIFY: UUID = own("a201")
    @JvmField val AXIS_Y_DETECTION_NOTIFY: UUID = own("a202")
    @JvmField val AXIS_Z_DETECTION_NOTIFY: UUID = own("a203")

    @JvmField val CONNECTION_CONTROL_SERVICE: UUID = own("a300")
    @JvmField val CONNECTION_INTERVAL_LATENCY_CHARACTERISTIC: UUID = own("a301")

    @JvmField val SERVICE_BATTERY_LEVEL: UUID = sig("180f")
    @JvmField val CHAR_BATTERY_LEVEL: UUID = sig("2a19")
    @JvmField val CLIENT_CHARACTERISTIC_CONFIG: UUID = sig("2902")
    @JvmField val ENABLE_NOTIFICATION_VALUE: ByteArray = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
    @JvmField val DISABLE_NOTIFICATION_VALUE: ByteArray = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
}
