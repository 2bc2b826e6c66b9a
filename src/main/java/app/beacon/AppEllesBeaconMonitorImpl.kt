/*
 * Runs foreground beacon ranging through an AltBeacon BeaconManager and republishes filtered
 * results as a SharedFlow. startForeground first calls stopMonitoring to clear earlier setup, then
 * installs one parser, attaches rangingObserver to the region's ranged-beacons LiveData and starts
 * ranging. The observer filters each batch and emits it into beaconFlow from the logger scope.
 */
package app.beacon

import android.app.Notification
import app.coroutines.CoroutinesDispatcherProvider
import app.elles.beacon.AppEllesBeacon
import app.logging.Logging
import org.altbeacon.beacon.logging.LogManager
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.Region
import java.util.Collections

class AppEllesBeaconMonitorImpl(
    val beaconManager: BeaconManager,
    val coroutinesDispatcherProvider: CoroutinesDispatcherProvider
) : BeaconForegroundMonitor {
    /**
     * Lazily built coroutine scope on the default dispatcher, in which BeaconRangingObserver
     * launches its flow emissions.
     */
    val logger by lazy {
        CoroutineScope(
            coroutinesDispatcherProvider.defaultDispatcher +
                    CoroutineName(AppEllesBeaconMonitorImpl::class.java.simpleName)
        )
    }
    /**
     * Null identifiers make the region match any beacon the registered parser decodes.
     */
    val region = Region("AppEllesBeacon", null, null, null)
    /**
     * This flow has no replay or buffer, so a batch emitted while nothing collects observeBeacons
     * is dropped.
     */
    val beaconFlow = MutableSharedFlow<List<AppEllesBeacon>>()
    val rangingObserver = BeaconRangingObserver(this)
    override fun observeBeacons(): SharedFlow<List<AppEllesBeacon>> = beaconFlow.asSharedFlow()

    override fun startForeground(notification: Notification) {
        // Each start begins with no attached observer, no notifiers and no ranged regions.
        stopMonitoring()

        if (beaconManager.scheduledScanJobsEnabled) {
            beaconManager.setEnableScheduledScanJobs(false)
        }
        if (!beaconManager.isAnyConsumerBound) {
            // Foreground scanning is only enabled while no consumer is bound, and 12346 is passed
            // as the notification id.
            beaconManager.enableForegroundServiceScanning(notification, 12346)
        }
        beaconManager.beaconParsers.clear()
        val beaconParser = BeaconParser()
        // The layout declares three identifiers over bytes 4-19, 20-21 and 22-23 and a power byte
        // at 24, which BeaconRangingObserver reads as identifiers 0 to 2.
        beaconParser.setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24")
        beaconManager.beaconParsers.add(beaconParser)
        beaconManager.getRegionViewModel(region)
            .rangedBeacons
            .observeForever(rangingObserver)
        beaconManager.startRangingBeacons(region)
    }

    override fun stopMonitoring() {
        // Drop every range notifier before detaching the observer
        LogManager.d("BeaconManager", "API removeAllRangeNotifiers")
        beaconManager.removeAllRangeNotifiers()
        beaconManager.getRegionViewModel(region)
            .rangedBeacons
            .removeObserver(rangingObserver)
        // Stop ranging in every region that is still being ranged
        for (rangedRegion in Collections.unmodifiableSet(beaconManager.rangedRegions.toSet())) {
            beaconManager.stopRangingBeacons(rangedRegion)
        }

        beaconManager.removeAllMonitorNotifiers()
        Logging.logger.info("Init: Disable as foreground service scan")
        if (beaconManager.isAnyConsumerBound) {
            Logging.logger.warning("Cannot stop scan in foreground mode, beacon manager is bound")
        } else {
            beaconManager.disableForegroundServiceScanning()
        }
    }

}
