package fr.sytabex.app_elles.alerts

import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.NodeClient
import kotlinx.coroutines.tasks.await

/**
 * Asks the phone to raise an alert: the watch SOS message "/start-alert", which the phone's
 * DataLayerListenerService turns into a WATCH_SOS_BUTTON alert.
 */
class AlertRepository(
    private val nodeClient: NodeClient,
    private val messageClient: MessageClient
) {
    /**
     * Sends the message to every connected node and returns how many received it; 0 means no
     * phone is reachable. A failed send throws.
     */
    suspend fun startAlert(): Int {
        val nodes = nodeClient.connectedNodes.await()
        nodes.forEach { node ->
            messageClient.sendMessage(node.id, PATH_START_ALERT, ByteArray(0)).await()
        }
        return nodes.size
    }

    companion object {
        const val PATH_START_ALERT = "/start-alert"
    }
}
