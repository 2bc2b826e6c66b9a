/*
 * Publishes the connection and protection flags together as one urgent data item at /user-status,
 * replacing the earlier values. Failures other than cancellation are only logged.
 */
package app.datalayer

import com.google.android.gms.wearable.PutDataMapRequest
import app.logging.Logging
import kotlinx.coroutines.tasks.await
import java.util.concurrent.CancellationException

suspend fun DataLayerCommunicator.updateUserStatus(isConnected: Boolean, isProtected: Boolean) {
    try {
        val request = PutDataMapRequest.create("/user-status").apply {
            dataMap.putBoolean("is-connected", isConnected)
            dataMap.putBoolean("is-protected", isProtected)
        }
            .asPutDataRequest()
            .setUrgent()
        dataItemClient.putDataItem(request)
            .await()
            .let { Logging.d("DataItem saved: $it") }
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation still propagates instead of being logged as a failed
        // save.
        throw e
    } catch (e: Exception) {
        Logging.d("Saving DataItem failed: $e")
    }
}
