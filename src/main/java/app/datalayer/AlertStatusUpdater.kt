/*
 * Writes or clears the urgent /alert data item, depending on whether an alert is active. Coroutine
 * cancellation is rethrown, and any other failure is only logged.
 */
package app.datalayer

import app.alert3.AlertType
import com.google.android.gms.wearable.PutDataMapRequest
import app.logging.Logging
import kotlinx.coroutines.tasks.await
import java.util.concurrent.CancellationException

suspend fun DataLayerCommunicator.updateAlertStatus(isInAlert: Boolean, alertType: AlertType?) {
    try {
        if (isInAlert) {
            val request = PutDataMapRequest.create("/alert").apply {
                // With a null alertType the item is still written, just without a qualification
                // byte.
                alertType?.let {
                    dataMap.putByte("qualification", it.code.toByte())
                }
            }
                .asPutDataRequest()
                .setUrgent()
            dataItemClient.putDataItem(request)
                .await()
                .let { Logging.d("DataItem saved: $it") }
        } else {
            // Clearing fetches every stored data item and deletes each one whose URI path is
            // /alert, with one awaited delete per item.
            dataItemClient.getDataItems()
                .await()
                .filter { it.uri.path == "/alert" }
                .forEach {
                    dataItemClient.deleteDataItems(it.uri)
                        .await()
                        .let { Logging.d("DataItems deleted: $it") }
                }
        }
    } catch (e: CancellationException) {
        // Rethrown so the calling coroutine still stops instead of the cancellation being logged
        // as a failure.
        throw e
    } catch (e: Exception) {
        Logging.d("DataItem request failed: $e")
    }
}
