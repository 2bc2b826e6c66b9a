/*
 * Mirrors data collection settings to the Wear data layer. On construction it launches a collector
 * on its own IO scope. For each emitted settings value, the collector writes the enabled tools as
 * one comma-joined string under the path "/data-collection" through the DataClient. Because the
 * scope uses a SupervisorJob, a failing child does not cancel the scope.
 */
package app.datalayer

import app.coroutines.CoroutinesDispatcherProvider
import app.datacollection.DataCollectionRepository
import app.datacollection.DataCollectionSettingsRepositoryImpl as DataCollectionRepositoryImpl
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.PutDataRequest
import fr.sytabex.appelles.core.model.DataCollectionSettings
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import timber.log.Timber

class DataLayerCommunicator
    (coroutinesDispatcherProvider: CoroutinesDispatcherProvider,
     dataItemClient: DataClient,
     preferences: DataCollectionRepositoryImpl) {

    val dataItemClient: DataClient = dataItemClient
    val preferences: DataCollectionRepository = preferences
    val scope = CoroutineScope(
        SupervisorJob() + coroutinesDispatcherProvider.io
                + CoroutineName("DataLayerCommunicator scope"))

    init {
        scope.launch {
            this@DataLayerCommunicator.preferences.subscribeToDataCollectionSettings().collect {
                saveDataItem(it)
            }
        }
    }

    private suspend fun saveDataItem(
        dataCollectionSettings: DataCollectionSettings?
    ) {
        // Null settings or a null tools list give an empty list, and tools whose enabled flag is
        // false or null are dropped; with tools A enabled and B null, only A remains.
        val enabledTools = (dataCollectionSettings?.tools ?: emptyList())
            .filter { it.enabled == true }
        // ToolNameMapper turns each tool into text; an empty list yields an empty string, which is
        // still written.
        val settings = enabledTools.joinToString(",", transform = ToolNameMapper)
        try {
            var request: PutDataRequest = PutDataMapRequest.create("/data-collection")
                .run {
                    dataMap.putString("data-collection-tools", settings)
                    asPutDataRequest()
                }

            // Marks the request urgent, so the data layer sends it without its usual batching
            // delay.
            request = request.setUrgent()
            val result: DataItem = dataItemClient.putDataItem(request).await()
            Timber.d("DataItem saved: $result")
        } catch (cancellationException: CancellationException) {
            // Cancellation is rethrown so the collector stops when the scope is cancelled, instead
            // of being swallowed by the generic catch below.
            throw cancellationException
        } catch (e: Exception) {
            // Other failures are only logged, and the collector carries on with the next emitted
            // settings value.
            Timber.d("Saving DataItem failed: $e")
        }
    }
}
