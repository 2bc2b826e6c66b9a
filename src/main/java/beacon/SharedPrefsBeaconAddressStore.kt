/*
 * Persists the beacon address in encrypted shared preferences and mirrors it in a StateFlow, so
 * that observers see each change made through setAddress. The flow is built lazily from the stored
 * value on first access. After that, reads come from the flow and not from preferences.
 */
package beacon

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import androidx.security.crypto.EncryptedSharedPreferences

class SharedPrefsBeaconAddressStore(
    private val preferences: EncryptedSharedPreferences
) : BeaconAddressStore {

    /**
     * The lazy block reads preferences only once, on the first call to any member. Kotlin's
     * default lazy mode is synchronized, so concurrent first calls share one flow.
     */
    private val addressState = lazy {
        MutableStateFlow(
            preferences.getString(SHARED_PREFERENCES_KEY_BEACON_BLUETOOTH_ADDRESS, null)
        )
    }

    override fun getAddressFlow(): StateFlow<String?> {
        return addressState.value.asStateFlow()
    }

    override fun getAddress(): String? = addressState.value.value

    @Synchronized
    override fun setAddress(address: String?) {
        preferences.edit().apply {
            putString(SHARED_PREFERENCES_KEY_BEACON_BLUETOOTH_ADDRESS, address)
            // apply() writes to disk asynchronously, but the flow below is updated at once, so
            // readers see the new value before it is persisted.
            apply()
        }
        addressState.value.value = address
    }

    override fun clear() {
        // Writing null through putString removes the key, so the next lazy load after a restart
        // yields null.
        setAddress(null)
    }

    private companion object {
        const val SHARED_PREFERENCES_KEY_BEACON_BLUETOOTH_ADDRESS =
            "fr.sytabex.app_elles.SHARED_PREFERENCES_KEY_BEACON_BLUETOOTH_ADDRESS"
    }
}
