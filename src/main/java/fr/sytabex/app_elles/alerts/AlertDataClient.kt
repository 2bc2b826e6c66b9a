package fr.sytabex.app_elles.alerts

import android.net.Uri
import app.alert3.AlertType
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.DataMapItem
import data.readItems
import initializers.AppInitializer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import timber.log.Timber

/**
 * The ongoing alert as the phone publishes it on the data layer: while the phone is in alert it
 * holds a data item at "/alert", with the alert type's code under "qualification" once the alert
 * is qualified; it deletes the item when the alert ends.
 */
class AlertDataClient(private val dataClient: DataClient) : DataClient.OnDataChangedListener, AppInitializer {

    /**
     * isActive is null until the data layer has been read, then whether an alert is ongoing.
     */
    class AlertState(val isActive: StateFlow<Boolean?>)

    private val alerts = mutableMapOf<Uri, AlertType?>()
    private val isActive = MutableStateFlow<Boolean?>(null)
    private val status = MutableStateFlow<AlertType?>(null)
    private val count = MutableStateFlow(0)

    val alertState = AlertState(isActive)

    /** The qualification of the ongoing alert, null when none is ongoing or it is not qualified. */
    val alertStatusFlow: StateFlow<AlertType?> = status

    /** How many "/alert" items (one per phone node) are published. */
    val alertCountFlow: StateFlow<Int> = count

    override suspend fun initialize(params: Unit?) {
        dataClient.addListener(this)
        try {
            dataClient.readItems(PATH) { put(it) }
            publish()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.w(e, "Reading the alert state failed")
        }
    }

    override fun onDataChanged(dataEvents: DataEventBuffer) {
        dataEvents.forEach { event -> handleAlertEvent(event.type, event.dataItem) }
    }

    /**
     * Takes in one data event: type is DataEvent.TYPE_CHANGED or TYPE_DELETED. Items at other
     * paths are ignored.
     */
    fun handleAlertEvent(type: Int, item: DataItem) {
        if (item.uri.path != PATH) return
        if (type == DataEvent.TYPE_DELETED) {
            synchronized(alerts) { alerts.remove(item.uri) }
        } else {
            put(item)
        }
        publish()
    }

    private fun put(item: DataItem) {
        val dataMap = DataMapItem.fromDataItem(item).dataMap
        val type = if (dataMap.containsKey(KEY_QUALIFICATION)) {
            AlertType.fromCode(dataMap.getByte(KEY_QUALIFICATION))
        } else {
            null
        }
        synchronized(alerts) { alerts[item.uri] = type }
    }

    private fun publish() {
        synchronized(alerts) {
            status.value = alerts.values.firstOrNull { it != null }
            count.value = alerts.size
            isActive.value = alerts.isNotEmpty()
        }
    }

    companion object {
        const val PATH = "/alert"
        const val KEY_QUALIFICATION = "qualification"
    }
}
