/*
 * Stores a single nullable wristband, readable once or as a StateFlow; clear removes it.
 */
package app.wristband2

import fr.sytabex.appelles.wristband.data.StoredWristband
import kotlinx.coroutines.flow.StateFlow

interface WristbandStore {
    fun observeWristband(): StateFlow<StoredWristband?>
    fun getWristband(): StoredWristband?
    fun saveWristband(wristband: StoredWristband?)
    fun clear()
}
