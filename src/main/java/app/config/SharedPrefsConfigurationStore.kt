package app.config

import fr.sytabex.appelles.core.model.resources.AppConfiguration

import androidx.security.crypto.EncryptedSharedPreferences
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/**
 * A [ConfigurationStore] implementation that stores and loads the configuration from the given
 * [EncryptedSharedPreferences] instance.
 *
 * @param preferences The preferences used for storage and retrieval.
 * @param moshi Used to create the adapter that serializes the configuration.
 */
class SharedPrefsConfigurationStore(
    private val preferences: EncryptedSharedPreferences,
    moshi: Moshi,
) : ConfigurationStore {

    /**
     * The adapter is created once per store and reused by every save and load.
     */
    private val codec: JsonAdapter<AppConfiguration> = moshi.adapter(AppConfiguration::class.java)

    /** A cached value for internal usage. */
    private var cachedConfiguration: AppConfiguration? = null

    @Synchronized
    override fun save(appConfiguration: AppConfiguration) {
        // Encoding happens before anything changes, so if it throws, neither the cache nor the
        // preferences are modified.
        val serialized = codec.toJson(appConfiguration)

        // Update in-memory cache.
        cachedConfiguration = appConfiguration
        // Update persistent store.
        val editor = preferences.edit()
        editor.putString(CONFIGURATION_PREFERENCE_KEY, serialized)
        // The cache is already updated, so load returns the new value even before this write is
        // stored.
        editor.apply()
    }

    /**
     * Shares the instance lock with save, so a load never sees a half-applied save.
     */
    @Synchronized
    override fun load(): AppConfiguration? {
        // Null means nothing is cached yet. While nothing is saved, every call reads the
        // preferences again. Once a value is cached, changes made directly to the preferences are
        // no longer seen.
        if (cachedConfiguration == null) {
            val serialized = preferences.getString(CONFIGURATION_PREFERENCE_KEY, null)
            if (serialized != null) {
                cachedConfiguration = codec.fromJson(serialized)
            }
        }
        return cachedConfiguration
    }

    companion object {
        /**
         * The key used to store the configuration within the preferences.
         */
        private const val CONFIGURATION_PREFERENCE_KEY = "fr.sytabex.app_elles.SHARED_PREFERENCES_KEY_APP_CONFIGURATION"
    }
}
