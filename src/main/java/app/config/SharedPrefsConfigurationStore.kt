package app.config

import fr.sytabex.appelles.core.model.resources.AppConfiguration

import h7.D_2
import h7.t_2

import t2.a_2

/**
 * A [ConfigurationStore] implementation that stores and loads the configuration from the given
 * [a_2] preferences instance.
 *
 * @param preferences The preferences used for storage and retrieval.
 * @param moshi Used to create the adapter that serializes the configuration.
 */
class SharedPrefsConfigurationStore(
    private val preferences: a_2,
    moshi: D_2,
) : ConfigurationStore {

    /**
     * The adapter is created once per store and reused by every save and load.
     */
    private val codec: t_2<AppConfiguration> = moshi.a(AppConfiguration::class.java)

    /** A cached value for internal usage. */
    private var cachedConfiguration: AppConfiguration? = null

    @Synchronized
    override fun save(appConfiguration: AppConfiguration) {
        // Encoding happens before anything changes, so if it throws, neither the cache nor the
        // preferences are modified.
        val serialized = codec.f(appConfiguration)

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
                cachedConfiguration = codec.c(serialized)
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
