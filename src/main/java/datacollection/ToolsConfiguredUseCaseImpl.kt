package datacollection

import app.datacollection.DataCollectionRepository
import app.datacollection.DataCollectionSettingsRepositoryImpl

/**
 * Implements [ToolsConfiguredUseCase]. Returns true when no data collection tool
 * still has an undecided (null) consent.
 */
internal class ToolsConfiguredUseCaseImpl(
    settingsStore: DataCollectionSettingsRepositoryImpl
) : ToolsConfiguredUseCase {

    private val settingsStore: DataCollectionRepository = settingsStore

    /**
     * An empty tool list counts as configured, because find returns null when nothing matches.
     */
    override fun execute(params: Unit?) =
        settingsStore.getSettings().tools.find {
            it.enabled == null
        } == null

}
