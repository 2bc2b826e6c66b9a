package app.testing

import android.content.Context
import android.net.Uri
import com.google.android.gms.common.api.GoogleApi
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.NodeClient
import com.google.android.gms.wearable.Wearable
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

/**
 * A plain stand-in for the Wearable data layer's node and message clients that the watch's AlertRepository asks (Play
 * services, not here under Robolectric): Robolectric's view of Wearable.getNodeClient and getMessageClient. A test naming
 * this shadow in its @Config gets one connected phone node, [PHONE], and reads the messages sent in [sent] (node id to
 * path). Only connectedNodes and sendMessage answer.
 */
@Implements(Wearable::class)
class WearablePhoneStandIn {
    companion object {
        const val PHONE = "phone"
        val sent = mutableListOf<Pair<String, String>>()

        private val phone = object : Node {
            override fun getId() = PHONE
            override fun getDisplayName() = "Phone"
            override fun isNearby() = true
        }

        private fun <T> notShadowed(): Task<T> = throw UnsupportedOperationException("Only connectedNodes and sendMessage are shadowed")

        @Implementation
        @JvmStatic
        fun getNodeClient(context: Context): NodeClient = object : NodeClient(context, GoogleApi.Settings.DEFAULT_SETTINGS) {
            override fun getConnectedNodes(): Task<List<Node>> = Tasks.forResult(listOf(phone))
            override fun getLocalNode(): Task<Node> = notShadowed()
            override fun getCompanionPackageForNode(nodeId: String): Task<String> = notShadowed()
            override fun getNodeId(packageName: String): Task<String> = notShadowed()
        }

        @Implementation
        @JvmStatic
        fun getMessageClient(context: Context): MessageClient = object : MessageClient(context, GoogleApi.Settings.DEFAULT_SETTINGS) {
            override fun sendMessage(nodeId: String, path: String, data: ByteArray?): Task<Int> {
                sent += nodeId to path
                return Tasks.forResult(sent.size)
            }
            override fun sendRequest(nodeId: String, path: String, data: ByteArray?): Task<ByteArray> = notShadowed()
            override fun addListener(listener: OnMessageReceivedListener): Task<Void> = notShadowed()
            override fun addListener(listener: OnMessageReceivedListener, uri: Uri, filterType: Int): Task<Void> = notShadowed()
            override fun removeListener(listener: OnMessageReceivedListener): Task<Boolean> = notShadowed()
            override fun addRpcService(service: RpcService, path: String): Task<Void> = notShadowed()
            override fun addRpcService(service: RpcService, path: String, pathPrefix: String): Task<Void> = notShadowed()
            override fun removeRpcService(service: RpcService): Task<Boolean> = notShadowed()
        }

        @Resetter
        @JvmStatic
        fun reset() = sent.clear()
    }
}
