/*
 * Gives the pager its page count from BeaconBluetoothAdapter.tabCount() on each call.
 */
package app.contacts.lists

internal object DefaultTabProvider : () -> Int {
    override fun invoke(): Int {
        return BeaconBluetoothAdapter.tabCount()
    }
}
