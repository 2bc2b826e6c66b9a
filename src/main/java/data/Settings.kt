/*
 * Holds the watch's consent set in a StateFlow. initialize fills it from the items already on the
 * data layer, and the data-change listener keeps it current afterwards. A deleted item empties the
 * set, and a failed first read leaves it unchanged.
 */
package data

import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.DataMapItem
import initializers.AppInitializer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import timber.log.Timber

/**
 * The watch's copy of the data collection consent that the phone publishes at "/data-collection":
 * the names of the tools the user allowed, comma separated, under "data-collection-tools".
 * Until the phone says otherwise no tool is allowed.
 */
class Settings(private val dataClient: DataClient) : DataClient.OnDataChangedListener, AppInitializer {

    private val tools = MutableStateFlow<Set<String>>(emptySet())
    val dataCollectionTools: StateFlow<Set<String>> = tools

    fun isCollectionEnabled(tool: String): Boolean = tool in tools.value

    override suspend fun initialize(params: Unit?) {
        // The listener is added before the first read, so a change published during the read still
        // arrives.
        dataClient.addListener(this)
        try {
            dataClient.readItems(PATH, ::update)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the calling coroutine still stops; any other failure is
            // only logged.
            throw e
        } catch (e: Exception) {
            Timber.w(e, "Reading the data collection settings failed")
        }
    }

    override fun onDataChanged(dataEvents: DataEventBuffer) {
        dataEvents.filter { it.dataItem.uri.path == PATH }.forEach { event ->
            if (event.type == DataEvent.TYPE_DELETED) tools.value = emptySet() else update(event.dataItem)
        }
    }

    private fun update(item: DataItem) {
        val value = DataMapItem.fromDataItem(item).dataMap.getString(KEY_TOOLS, "")
        // Splits on commas and drops empty names: "" gives an empty set and "A,,B," gives {A, B}.
        tools.value = value.split(',').filter { it.isNotEmpty() }.toSet()
    }

    companion object {
        const val PATH = "/data-collection"
        const val KEY_TOOLS = "data-collection-tools"
    }
}
