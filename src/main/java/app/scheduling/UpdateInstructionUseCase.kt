/*
 * Compares the first emitted app configuration against a fixed build number to choose a mandatory,
 * optional or no update, keeping a failed configuration as a failure.
 */
package app.scheduling

import kotlinx.coroutines.flow.first
import timber.log.Timber
import app.configuration.AppConfigurationRepository
import app.configuration.AppConfigurationRepositoryImpl
import app.instructions.GetUpdateInstructionUseCase
import fr.sytabex.app_elles.ui.welcome.WelcomeUpdateState

class UpdateInstructionUseCase(configRepository: AppConfigurationRepositoryImpl) : GetUpdateInstructionUseCase {
    /**
     * Both config versions are compared strictly above this. For example, minVersion 640 gives a
     * mandatory update, while minVersion 600 with lastVersion 640 gives an optional one.
     */
    private val minimumVersion = 639
    private val configRepository: AppConfigurationRepository = configRepository

    override suspend fun invoke(data: Unit?): Result<WelcomeUpdateState> {
        // first() suspends until the flow emits and ignores later emissions.
        val configuration = configRepository.getConfiguration().first()
        return configuration.map { appConfiguration ->
            try {
                val minVersion = appConfiguration.minVersion
                val lastVersion = appConfiguration.lastVersion
                val url = appConfiguration.url

                when {
                    // The mandatory check runs first, so a configuration meeting both conditions
                    // is mandatory.
                    minVersion > minimumVersion -> WelcomeUpdateState.MandatoryUpdate(url)
                    lastVersion > minimumVersion -> WelcomeUpdateState.OptionalUpdate(url)
                    else -> WelcomeUpdateState.UpToDate
                }
            } catch (nfe: NumberFormatException) {
                Timber.e(nfe)
                WelcomeUpdateState.UpToDate
            }
        }
    }
}
