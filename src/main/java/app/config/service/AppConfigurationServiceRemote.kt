/*
 * Loads the app configuration through AuthApi: fetchAppConfiguration hands requestApp and an error
 * message to safeApiCall, and requestApp turns the HTTP response into a Result.
 */
package app.config.service

import auth.AuthApi
import fr.sytabex.appelles.core.model.resources.AppConfiguration
import java.io.IOException
import network.util.safeApiCall

class AppConfigurationServiceRemote(
    private val api: AuthApi
) : AppConfigurationService {

    override suspend fun fetchAppConfiguration(): Result<AppConfiguration> =
        safeApiCall({ requestApp() }, "Unable to request app configuration")

    private suspend fun requestApp(): Result<AppConfiguration> {
        val response = api.getAppConfiguration()
        if (response.isSuccessful) {
            // A successful response with a null body falls through to the failure below, so
            // success always carries a non-null configuration.
            response.body()?.let {
                return Result.success(it)
            }
        }
        return Result.failure(IOException("Error getting app configuration ${response.code()} ${response.message()}"))
    }
}
