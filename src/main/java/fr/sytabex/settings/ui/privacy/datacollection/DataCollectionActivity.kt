/*
 * Shows a Compose screen of data collection tools that the user can switch on or off one by one or
 * all at once, and then save. The list lives in the view model's toolsState flow. Each toggle
 * replaces it with a new list, and the section redraws from it through
 * DataCollectionToolComponentModelsFlow. Saving wraps its current value in DataCollectionSettings
 * for the save use case and then closes the screen. A screen view is reported on each resume.
 */
package fr.sytabex.settings.ui.privacy.datacollection

import android.content.Context
import android.os.Bundle
import android.view.accessibility.AccessibilityManager
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import analytics.AnalyticsEvents
import app.navigation2.Destination
import app.ui.common.ToolbarFromResource
import app.sync.ui.BaseActivity
import app.ui.datacollection.DataCollectionToolComponentModel
import app.ui.datacollection.DataCollectionToolComponentModelsFlow
import app.ui.datacollection.DataCollectionToolsSection
import colorscheme.DynamicMaterialTheme
import datacollection.SaveSettingsUseCase
import fr.sytabex.appelles.core.model.DataCollectionSettings
import fr.sytabex.settings.R

// Activité affichant les réglages de collecte de données.
class DataCollectionActivity : BaseActivity() {

    /**
     * Scoped to this activity; its toolsState is read by the screen and also written directly by
     * the single-tool handler below.
     */
    private val viewModel: DataCollectionViewModel by viewModels()
    /**
     * Must be assigned before onResume runs, since reading an unassigned lateinit property throws.
     */
    lateinit var analyticsService: AnalyticsEvents

    // Initialisation de l'activité lors de sa création.
    // ToolbarFromResource : un menu en haut de l'écran qui affiche le titre de la page et un bouton pour retourner à l'écran précédent.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val accessibilityManager = getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

        setContent {
DynamicMaterialTheme {
                // The Scaffold's inner padding is passed on to the section so the list starts
                // below the top bar.
                Scaffold(topBar = {
ToolbarFromResource(titleRes = R.string.title_data_protection, onBack = { finish() }) {
                        // Le bouton d'enregistrement n'est affiché que si l'exploration tactile est active.
                        if (accessibilityManager.isEnabled) {
                            if (accessibilityManager.isTouchExplorationEnabled) {
                                IconButton(onClick = { onSaveClick() }) {
                                    Icon(imageVector = Icons.Filled.Check, contentDescription = null)
                                }
                            }
                        }
                    }
                }) { innerPadding ->
DataCollectionToolsSection(
                        modifier = Modifier.padding(innerPadding),
                        dataCollectionToolModels = DataCollectionToolComponentModelsFlow(viewModel.toolsState).collectAsState(initial = emptyList()),
                        onDataCollectionToolCheckedChange = ::onDataCollectionToolUsageChange,
                        onAllDataCollectionToolsUsageChange = viewModel::onAllDataCollectionToolsUsageChange,
                        onAddAction = ::onSaveClick)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen from another one reports it again.
        analyticsService.trackScreenView(
            "DataCollectionActivity",
            Destination.DATA_SHARING,
        )
    }

    /**
     * Swaps in a copy only for entries whose service equals the toggled model's service: for tools
     * [A on, B off], turning B on yields [A on, B on]. Assigning a new list lets the flow emit,
     * while an equal list emits nothing.
     */
    private fun onDataCollectionToolUsageChange(model: DataCollectionToolComponentModel, enabled: Boolean) {
        val dataCollectionService = model.dataCollectionService
        val state = viewModel.toolsState
        state.value = state.value.map {
            if (it.service == dataCollectionService) it.copy(
                service = dataCollectionService,
                enabled = enabled
            ) else it
        }
    }

    /**
     * Reached from both the toolbar check button and the section's onAddAction; it saves the list
     * as it stands at that moment and closes the screen right after execute returns.
     */
    private fun onSaveClick() {
        val viewModel = viewModel
        val useCase = viewModel.dataCollectionService
        val params = SaveSettingsUseCase.Params(
            DataCollectionSettings(
                viewModel.toolsState.value,
            )
        )
        useCase.execute(params)
        finish()
    }
}
