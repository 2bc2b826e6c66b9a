/*
 * Keeps the editable list of data collection tools in a MutableStateFlow, loaded from the settings
 * repository while the object is built, and hands the save use case on to the screen.
 */
package fr.sytabex.settings.ui.privacy.datacollection

import androidx.lifecycle.ViewModel
import app.datacollection.DataCollectionSettingsRepositoryImpl as DataCollectionRepositoryImpl
import datacollection.SaveSettingsUseCase
import datacollection.SaveSettingsUseCaseImpl
import fr.sytabex.appelles.core.model.DataCollectionTool
import kotlinx.coroutines.flow.MutableStateFlow

class DataCollectionViewModel internal constructor(
    dataCollectionRepo: DataCollectionRepositoryImpl,
    dataCollectionService: SaveSettingsUseCaseImpl
) : ViewModel() {

    val dataCollectionService: SaveSettingsUseCase = dataCollectionService

    /**
     * The empty list is replaced in init, so callers first see the loaded list.
     */
    val toolsState: MutableStateFlow<List<DataCollectionTool>> = MutableStateFlow<List<DataCollectionTool>>(emptyList())

    init {
        val initialState =
            dataCollectionRepo.getSettings().tools.map {
                it.copy(
                    enabled = it.enabled ?: false,
                    service = it.service
                )
            }
        toolsState.value = initialState
    }

    /**
     * Gives every tool the same flag; an empty list stays empty.
     */
    fun onAllDataCollectionToolsUsageChange(enabled: Boolean) {
        val state = toolsState
        state.value = state.value.map {
            it.copy(service = it.service, enabled = enabled)
        }
    }

}
