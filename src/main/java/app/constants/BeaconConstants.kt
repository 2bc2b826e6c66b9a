package app.constants

/**
 * The identifiers that the App-Elles alert button (an iBeacon-format BLE button) advertises: its
 * first identifier starts with [PREFIX], its second is [SECOND], its third tells the press.
 * The button's vendor values are not in the tree: these are this project's own values.
 */
object BeaconConstants {
    val PREFIX = byteArrayOf(0x61, 0x70, 0x70, 0x2d, 0x65, 0x6c, 0x6c, 0x65, 0x73, 0x00)
    val SECOND = byteArrayOf(0x00, 0x01)
    val DOUBLE_CLICK = byteArrayOf(0x00, 0x02)
    val LONG_PRESS = byteArrayOf(0x00, 0x03)
}
