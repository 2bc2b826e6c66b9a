/*
 * Abstracts storage of one nullable beacon address, read as a snapshot or observed as a flow.
 */
package beacon

import kotlinx.coroutines.flow.StateFlow

interface BeaconAddressStore {
    fun getAddressFlow(): StateFlow<String?>
    fun getAddress(): String?
    fun setAddress(address: String?)
    fun clear()
}
