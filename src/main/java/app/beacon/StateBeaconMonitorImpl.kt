/*
 * Ranges beacons much like AppEllesBeaconMonitorImpl, but with two parsers and a state flow.
 * startForeground resets through stopMonitoring, registers both layouts, attaches a
 * BeaconStateObserver to this region's ranged-beacons LiveData and starts ranging. The observer
 * converts results with createAppEllesBeaconFromBeacon and appends them to beaconState.
 */
package app.beacon

import android.app.Notification
import app.beacon2.BeaconDetector
import app.elles.beacon.AppEllesBeacon
import app.logging.Logging
import org.altbeacon.beacon.logging.LogManager
import kotlinx.coroutines.flow.MutableStateFlow
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.Region
import java.util.Collections

class StateBeaconMonitorImpl(
    val beaconManager: BeaconManager,
    val createAppEllesBeaconFromBeacon: BeaconDetector
) : BeaconStateMonitor {
    val region = Region("AppEllesBeaconState", null, null, null)

    /**
     * The flow starts empty and observeBeaconState returns it as is, so callers may also reset or
     * replace its value.
     */
    val beaconState = MutableStateFlow<List<AppEllesBeacon>>(listOf())
    val rangingObserver = BeaconStateObserver(this)
    override fun observeBeaconState(): MutableStateFlow<List<AppEllesBeacon>> = beaconState

    override fun startForeground(notification: Notification) {
        // Both monitors clear beaconParsers and stop ranging every ranged region of their
        // BeaconManager. If they share one manager, starting either one undoes the other's setup.
        stopMonitoring()
        if (beaconManager.scheduledScanJobsEnabled) {
            beaconManager.setEnableScheduledScanJobs(false)
        }
        if (!beaconManager.isAnyConsumerBound) {
            beaconManager.enableForegroundServiceScanning(notification, 12346)
        }
        beaconManager.beaconParsers.clear()
        val beaconParser = BeaconParser()
        // The first layout has only d data fields and no i identifiers. The second takes
        // identifiers from bytes 4-13 and 14-19 and a power byte at 3.
        beaconParser.setBeaconLayout("x,s:0-1=feaa,m:2-2=20,d:3-3,d:4-5,d:6-7,d:8-11,d:12-15")

        beaconManager.beaconParsers.add(beaconParser)
        val secondBeaconParser = BeaconParser()
        secondBeaconParser.setBeaconLayout("s:0-1=feaa,m:2-2=00,p:3-3:-41,i:4-13,i:14-19")

        beaconManager.beaconParsers.add(secondBeaconParser)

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
