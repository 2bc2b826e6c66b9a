/*
 * Keeps data collection settings in AppPreferences and hands them back in a fixed two-entry form:
 * Crashlytics first, then Analytics. Each entry carries the stored enabled value, or null when
 * that service is absent. Both the one-shot read and the flow apply the same mapping, so callers
 * never see the stored list as is.
 */
package app.datacollection

import analytics.DataCollectionToolType
import app.preferences.AppPreferences
import fr.sytabex.appelles.core.model.DataCollectionSettings
import fr.sytabex.appelles.core.model.DataCollectionTool
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged

class DataCollectionSettingsRepositoryImpl(private val appPreferences: AppPreferences): DataCollectionRepository {
    override fun updateSettings(settings: DataCollectionSettings) {
        appPreferences.setDataCollectionSettings(settings)
    }

    override fun getSettings(): DataCollectionSettings {
        // A null stored value counts as an empty tool list, so both entries built below get a null
        // enabled.
        val settings = appPreferences.dataCollectionSettingsFlow.value
            ?: DataCollectionSettings(emptyList())


        // merge with a default setting

        val firebaseTool = settings.tools.firstOrNull {it.service == DataCollectionToolType.FIREBASE_CRASHLYTICS}
        // Only the first entry per service is used; later duplicates and tools of other services
        // are dropped.
        val g4aTool = settings.tools.firstOrNull {it.service == DataCollectionToolType.GOOGLE_ANALYTICS}

        // Example: a stored list holding only Analytics=false yields Crashlytics=null,
        // Analytics=false.
        return DataCollectionSettings(listOf(
            DataCollectionTool(service = DataCollectionToolType.FIREBASE_CRASHLYTICS, firebaseTool?.enabled),
            DataCollectionTool(service = DataCollectionToolType.GOOGLE_ANALYTICS, g4aTool?.enabled)
        ))
    }

    override fun subscribeToDataCollectionSettings(): Flow<DataCollectionSettings> {
        // Each collector starts its own collection of the preferences flow and maps every value
        // the way getSettings does; distinctUntilChanged then drops consecutive repeats.
        return (object: Flow<DataCollectionSettings> {
            override suspend fun collect(collector: FlowCollector<DataCollectionSettings>) {
                appPreferences.dataCollectionSettingsFlow.collect {
                    val settings = DataCollectionSettings(tools = listOf(
                        DataCollectionTool(service = DataCollectionToolType.FIREBASE_CRASHLYTICS, it?.tools?.firstOrNull {tool ->
                            tool.service == DataCollectionToolType.FIREBASE_CRASHLYTICS
                        }?.enabled),
                        DataCollectionTool(service = DataCollectionToolType.GOOGLE_ANALYTICS, it?.tools?.firstOrNull {tool ->
                                    tool.service == DataCollectionToolType.GOOGLE_ANALYTICS
                        }?.enabled)
                    ))

                    collector.emit(settings)
                }
            }

        }).distinctUntilChanged()
    }
}
