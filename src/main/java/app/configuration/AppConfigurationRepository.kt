package app.configuration

import fr.sytabex.appelles.core.model.resources.AppConfiguration
import kotlinx.coroutines.flow.Flow

/** The app's configuration (current and minimum versions, store URL) as the backend gives it. */
interface AppConfigurationRepository {
    fun getConfiguration(): Flow<Result<AppConfiguration>>
}
