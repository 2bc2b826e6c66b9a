package app.config

import fr.sytabex.appelles.core.model.resources.AppConfiguration

/**
 * A given [ConfigurationStore] instance is about storing and retrieving configurations [AppConfiguration].
 */
interface ConfigurationStore {

    /**
     * Save the given [appConfiguration].
     *
     * @param appConfiguration The configuration to save.
     */
    fun save(appConfiguration: AppConfiguration)

    /**
     * Load the previously saved [AppConfiguration] if any.
     *
     * @return The configuration saved previously or `null` if there is no saved configuration.
     */
    fun load(): AppConfiguration?
}
