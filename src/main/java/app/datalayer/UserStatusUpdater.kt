package app.datalayer

import dataitems.DataMapRequest
import app.logging.Logging
import taskcoroutines.await
import java.util.concurrent.CancellationException

suspend fun DataLayerCommunicator.updateUserStatus(isConnected: Boolean, isProtected: Boolean) {
    try {
        // Both flags go into one data item, so they are always written together.
        val request = DataMapRequest.create("/user-status").apply {
            dataMap.contents.put("is-connected", isConnected)
            dataMap.contents.put("is-protected", isProtected)
        }
            .asPutDataRequest()
            .apply { deadline = 0L }
        client.putDataItem(request)
            .await()
            .let { Logging.d("DataItem saved: $it") }
    } catch (e: CancellationException) {
        // Rethrown so cancellation reaches the caller. Any other error is only logged and never
        // reaches the caller.
        throw e
    } catch (e: Exception) {
        Logging.d("Saving DataItem failed: $e")
    }
}
