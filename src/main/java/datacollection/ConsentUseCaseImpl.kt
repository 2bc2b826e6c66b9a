/*
 * Applies one consent answer to every stored data collection tool. Each stored tool is copied with
 * enabled set to the given value, and the whole list is handed to the save use case. That use case
 * stores the list and then syncs the services.
 */
package datacollection

import app.datacollection.DataCollectionRepository
import app.datacollection.DataCollectionSettingsRepositoryImpl
import app.serialization.AppendHelper
import fr.sytabex.appelles.core.model.DataCollectionSettings

/**
 * Implements [ConsentUseCase]. Consent that user agreed on data collection instruments.
 */
internal class ConsentUseCaseImpl(
    settingsStore: DataCollectionSettingsRepositoryImpl,
    saveSettingsUseCase: SaveSettingsUseCaseImpl
) : ConsentUseCase {

    private val settingsStore: DataCollectionRepository = settingsStore
    private val saveSettingsUseCase: SaveSettingsUseCase = saveSettingsUseCase

    /**
     * A null params object saves nothing; it ends in AppendHelper.missingParams().getOrThrow()
     * instead.
     */
    override fun execute(params: ConsentUseCase.Params?) =
        params?.let {
            saveSettingsUseCase.execute(SaveSettingsUseCase.Params(
                dataCollectionSettings = settingsStore.getSettings().tools.map {
                    it.copy(enabled = params.consent)
                }.let(::DataCollectionSettings)
            ))
        } ?: AppendHelper.missingParams<Unit>().getOrThrow()

}
