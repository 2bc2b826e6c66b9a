/*
 * Contract for saving the data collection settings, reading them once, and observing them as a
 * flow.
 */
package app.datacollection

import fr.sytabex.appelles.core.model.DataCollectionSettings
import kotlinx.coroutines.flow.Flow

interface DataCollectionRepository {
    fun updateSettings(settings: DataCollectionSettings)
    fun getSettings(): DataCollectionSettings
    fun subscribeToDataCollectionSettings(): Flow<DataCollectionSettings>
}
