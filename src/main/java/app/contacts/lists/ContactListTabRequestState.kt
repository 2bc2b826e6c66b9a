/*
 * Holds a pending tab request for the list screen; null means none.
 */
package app.contacts.lists

data class ContactListTabRequestState(
    val tabRequestReceived: BeaconBluetoothAdapter? = BeaconBluetoothAdapter.PROTECTORS
)
