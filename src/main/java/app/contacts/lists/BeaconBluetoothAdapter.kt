package app.contacts.lists

/**
 * The tabs of the contacts lists, in pager order: the user's protectors, then the contacts the user
 * protects.
 */
enum class BeaconBluetoothAdapter(val pageIndex: Int) {
    PROTECTORS(0),
    PROTECTED_CONTACTS(1);

    companion object {
        fun tabCount(): Int = entries.size
    }
}
