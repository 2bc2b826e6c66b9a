package com.veldalia.panicbutton.pbmanager

import android.bluetooth.BluetoothDevice
import com.veldalia.panicbutton.panicbuttonstate.PBState

/**
 * A panic button of the device list with its last state.
 */
class VeldaLiaBluetoothDevice(var device: BluetoothDevice, var state: PBState)
