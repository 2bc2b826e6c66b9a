package fr.sytabex.app_elles.wear

import android.app.Service
import dagger.MembersInjector
import dagger.hilt.android.internal.managers.ServiceComponentManager
import app.alert.PlaybackController
import app.alert3.AlertType
import app.coroutines.CoroutinesDispatcherProvider
import app.datalayer.onMessageReceivedCoroutine
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.WearableListenerService
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Listens for data changes and incoming messages from the phone.
 */
@AndroidEntryPoint
class DataLayerListenerService : WearableListenerService() {
    /**
     * Hilt injects these fields during super.onCreate, so they cannot be used before that.
     */
    @Inject
    lateinit var alertService: PlaybackController

    @Inject
    lateinit var coroutinesDispatcherProvider: CoroutinesDispatcherProvider

    /**
     * Handle a change in a data layer data item.
     * @param dataEvents The event buffer containing a description of what data items changed.
     */
    override fun onDataChanged(dataEvents: DataEventBuffer) {
        // Data item changes are only logged; nothing else reacts to them.
        Timber.d("Data events received: " + dataEvents.toString())
    }

    /**
     * Handle a message from the phone.
     * @param messageEvent The message from the phone.
     */
    override fun onMessageReceived(messageEvent: MessageEvent) {
        Timber.d("Message received: " + messageEvent.toString())
        // Paths not listed here are ignored. Each "/start-alert" message launches in a fresh scope
        // that nothing here cancels.
        when (messageEvent.path) {
            "/set-qualification" -> {
                // The first payload byte is the alert type code, and unknown codes are ignored. An
                // empty payload throws at index 0.
                AlertType.fromCode(messageEvent.data[0])?.let { type ->
                    alertService.setTrack(type)
                }
            }
            "/start-alert" -> CoroutineScope(
                SupervisorJob() + coroutinesDispatcherProvider.defaultDispatcher
            ).launch { onMessageReceivedCoroutine(this@DataLayerListenerService) }
        }
    }

    override fun onCreate() {
        @Suppress("UNCHECKED_CAST")
        (ServiceComponentManager(this).generatedComponent() as MembersInjector<Service>).injectMembers(this)
        super.onCreate()
        Timber.d("Create DataLayerListenerService")
    }

}
