/*
 * Watches the saved address in the service's beaconStore and stops the beacon service on the main
 * dispatcher whenever that address becomes null. run stays suspended for as long as the collected
 * flow stays active.
 */
package app.beacon

import fr.sytabex.appelles.beacon.services.BeaconService
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.withContext

class MonitorSavedAddressLambda(
    private val service: BeaconService
) {

    suspend fun run() {

        service.beaconStore.getAddressFlow()
            .shareIn(service.serviceScope, SharingStarted.Eagerly)
            .collect {
                // Without a saved address the service stops itself
                when(it) {
                    null -> withContext(service.coroutinesDispatcherProvider.mainDispatcher){
                        service.stopBeaconService()
                    }
                }
            }
    }
}
