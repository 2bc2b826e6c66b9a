/*
 * Persists one StoredWristband as JSON in SharedPreferences and mirrors it in a StateFlow for
 * observers. The flow is filled from preferences on first use and afterwards changes only through
 * saveWristband, so getWristband and observers see the in-memory value rather than rereading
 * storage.
 */
package app.wristband2

import fr.sytabex.appelles.wristband.data.StoredWristband
import android.content.SharedPreferences
import com.squareup.moshi.Moshi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

class SharedPrefsWristbandStore(
    private val preferences: SharedPreferences,
    moshi: Moshi,
) : WristbandStore {

    private val adapter = moshi.adapter(StoredWristband::class.java)

    /**
     * Built on first access; stored JSON that fails to parse is logged and treated as no wristband
     * instead of failing.
     */
    private val wristbandState: MutableStateFlow<StoredWristband?> by lazy {
        var wristband: StoredWristband? = null
        val json = preferences.getString(PREF_KEY, null)
        if (json != null) {
            try {
                wristband = adapter.fromJson(json)
            } catch (e: Exception) {
                Timber.e(e)
            } catch (e: Error) {
                Timber.e(e)
            }
        }
        MutableStateFlow(wristband)
    }

    override fun observeWristband(): StateFlow<StoredWristband?> = wristbandState.asStateFlow()

    override fun getWristband(): StoredWristband? = wristbandState.value

    @Synchronized
    override fun saveWristband(wristband: StoredWristband?) {
        // apply writes to disk in the background while the flow updates immediately, and the
        // synchronized lock keeps concurrent saves from interleaving.
        preferences.edit()
            .putString(PREF_KEY, adapter.toJson(wristband))
            .apply()
        wristbandState.value = wristband
    }

    override fun clear() = saveWristband(null)

    companion object {
        private const val PREF_KEY = "fr.sytabex.app_elles.SHARED_PREFERENCES_KEY_BLE_WRISTBAND"
    }
}
