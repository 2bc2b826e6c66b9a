package app.beaconconfig

/**
 * The Eddystone-UID namespace that the App-Elles beacon (the GalvoRa tag) advertises; any other
 * namespace is an unrecognized beacon. The tag's vendor value is not in the tree: this is this
 * project's own value.
 */
object BeaconConstants {
    val NAMESPACE_ID = byteArrayOf(0x61, 0x70, 0x70, 0x2d, 0x65, 0x6c, 0x6c, 0x65, 0x73, 0x01)
}
