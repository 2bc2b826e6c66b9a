package app.ui.datacollection

import analytics.DataCollectionToolType
import androidx.annotation.StringRes
import fr.sytabex.appelles.core.model.DataCollectionTool
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** A data collection tool as its settings card shows it: what it is, and whether it is on. */
data class DataCollectionToolComponentModel(
    @StringRes val title: Int,
    @StringRes val subtitle: Int,
    val isActive: Boolean,
    val dataCollectionService: DataCollectionToolType,
)

/** The settings cards of [tools], in their order; a tool not decided yet shows as off. */
fun DataCollectionToolComponentModelsFlow(tools: Flow<List<DataCollectionTool>>): Flow<List<DataCollectionToolComponentModel>> =
    tools.map { list ->
        list.map { tool ->
            when (tool.service) {
                DataCollectionToolType.FIREBASE_CRASHLYTICS -> DataCollectionToolComponentModel(
                    R.string.data_collection_crash_reports_title,
                    R.string.data_collection_crash_reports_description,
                    tool.enabled == true,
                    tool.service,
                )
                DataCollectionToolType.GOOGLE_ANALYTICS -> DataCollectionToolComponentModel(
                    R.string.data_collection_usage_statistics_title,
                    R.string.data_collection_usage_statistics_description,
                    tool.enabled == true,
                    tool.service,
                )
            }
        }
    }
