/*
 * Lists the panic button states, each with an Int code; the codes do not follow declaration order.
 * isScanningState groups Scanning with the three failure outcomes.
 */
package com.veldalia.panicbutton.panicbuttonstate

enum class PBState(val value: Int) {
    BaseState(0),
    BluetoothDisabled(12),
    Disconnected(1),
    Scanning(6),
    Connecting(7),
    Connected(8),
    DiscoveringServices(9),
    InitializingMode(10),
    Ready(11),
    Disconnecting(2),
    DeviceNotFound(3),
    DeviceLost(4),
    ConnectionFailed(5);

    fun isScanningState(): Boolean {
        return this == Scanning || this == DeviceNotFound || this == DeviceLost || this == ConnectionFailed
    }
}
