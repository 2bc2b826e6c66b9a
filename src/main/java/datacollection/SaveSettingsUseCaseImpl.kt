/*
 * Writes the given tool list through the repository, then runs the consent sync. For example,
 * tools [crash=null, analytics=true] are stored as [crash=false, analytics=true], and crash
 * reporting is then switched off.
 */
package datacollection

import app.datacollection.DataCollectionRepository
import app.datacollection.DataCollectionSettingsRepositoryImpl
import app.serialization.AppendHelper
import fr.sytabex.appelles.core.model.DataCollectionSettings

/**
 * Saves the data collection settings, undecided consents being stored as false,
 * then applies them to the data collection tools.
 */
internal class SaveSettingsUseCaseImpl(
    settingsStore: DataCollectionSettingsRepositoryImpl,
    consentSyncUseCase: ConsentSyncUseCaseImpl
) : SaveSettingsUseCase {

    private val settingsStore: DataCollectionRepository = settingsStore
    private val consentSyncUseCase: ConsentSyncUseCase = consentSyncUseCase

    override fun execute(params: SaveSettingsUseCase.Params?) =
        params?.dataCollectionSettings?.let { dataCollectionSettings ->
            settingsStore.updateSettings(
                DataCollectionSettings(
                    tools = dataCollectionSettings.tools.map {
                        it.copy(enabled = it.enabled ?: false)
                    }
                )
            )
            // This call must follow updateSettings, because the sync reads its values back from
            // the repository rather than from params.
            consentSyncUseCase.execute()
        } ?: AppendHelper.missingParams<Unit>().getOrThrow()

}
