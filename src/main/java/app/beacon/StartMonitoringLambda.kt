/*
 * Turns ranged beacon batches into alerts. When the service's alertReady flag is set and a batch
 * holds a beacon whose bluetoothAddress equals the stored address, it starts a BEACON_V1 alert on
 * the main dispatcher and tracks the alert on success.
 */
package app.beacon

import app.alert3.AlertTriggerMode
import fr.sytabex.appelles.beacon.services.BeaconService
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.launch

class StartMonitoringLambda(private val service: BeaconService) {

    suspend fun run() {
        val monitor = service.appEllesBeaconMonitor
        monitor.observeBeacons()
            .conflate()
            .collect { beacons ->

                if (service.alertReady.get()) {
                    val id = service.beaconStore.getAddress()
                    val beacon = beacons.firstOrNull { it.beacon.bluetoothAddress == id }
                    if (beacon != null) {
                        // The alert runs in its own coroutine, so the collector does not wait for
                        // it before delaying.
                        service.serviceScope.launch(service.coroutinesDispatcherProvider.mainDispatcher) {
                            val result =
                                service.alertService.startAlert(AlertTriggerMode.BEACON_V1)
                            result.onSuccess {
                                service.deviceSensorProvider.trackAlertSent(AlertTriggerMode.BEACON_V1.value)
                            }
                        }
                        // Pause before handling further ranging results
                        delay(2000)
                    }
                }
            }
    }
}
