/*
 * Holds one queued GATT request: its type code, connection and target.
 */
package com.veldalia.panicbutton.executor

import android.bluetooth.BluetoothGatt

class ReadWriteCharacteristic(var requestType: Int, var bluetoothGatt: BluetoothGatt?, var `object`: Any?)
