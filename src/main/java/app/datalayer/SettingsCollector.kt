/*
 * Flow collector that passes each emitted DataCollectionSettings value to the communicator's
 * updateDataCollectionStatus, in emission order.
 */
package app.datalayer

import fr.sytabex.appelles.core.model.DataCollectionSettings
import kotlinx.coroutines.flow.FlowCollector

class SettingsCollector(private val communicator: DataLayerCommunicator) :
    FlowCollector<DataCollectionSettings> {
    override suspend fun emit(value: DataCollectionSettings) {
        communicator.updateDataCollectionStatus(value)
    }
}
