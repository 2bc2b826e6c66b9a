package app.configuration

import app.config.ConfigurationStore
import app.config.service.AppConfigurationService
import fr.sytabex.appelles.core.model.resources.AppConfiguration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Fetches the configuration and keeps the last one fetched in [store]; when the backend can't be
 * reached, the stored one is given instead (a failure only when none was ever stored).
 */
class AppConfigurationRepositoryImpl(
    private val service: AppConfigurationService,
    private val store: ConfigurationStore,
) : AppConfigurationRepository {
    override fun getConfiguration(): Flow<Result<AppConfiguration>> = flow {
        val fetched = service.fetchAppConfiguration().onSuccess { store.save(it) }
        emit(if (fetched.isSuccess) fetched else store.load()?.let { Result.success(it) } ?: fetched)
    }
}
