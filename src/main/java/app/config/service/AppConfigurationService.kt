/*
 * Declares a suspending contract for loading the app configuration as a Result.
 */
package app.config.service

import fr.sytabex.appelles.core.model.resources.AppConfiguration

interface AppConfigurationService {
    suspend fun fetchAppConfiguration(): Result<AppConfiguration>
}
