package app.beacon

import android.app.Notification
import app.beacon2.BeaconDetector
import app.elles.beacon.AppEllesBeacon
import app.logging.Logging
import beaconlogging.BeaconLog
import kotlinx.coroutines.flow.MutableStateFlow
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import viewmodel.BeaconRegion
import java.util.Collections

class StateBeaconMonitorImpl(
    val beaconManager: BeaconManager,
    val createAppEllesBeaconFromBeacon: BeaconDetector
) : BeaconStateMonitor {
    val region = BeaconRegion()

    val beaconState = MutableStateFlow<List<AppEllesBeacon>>(listOf())
    val rangingObserver = BeaconStateObserver(this)
    override fun observeBeaconState(): MutableStateFlow<List<AppEllesBeacon>> = beaconState

    override fun startForeground(notification: Notification) {
        // Start from a stopped state so restarts do not double-attach the observer.
        stopMonitoring()
        if (beaconManager.o) {
            beaconManager.q()
        }
        if (!beaconManager.l()) {
            beaconManager.g(notification)
        }
        // Cleared first so both parsers are the only ones after each restart.
        beaconManager.i.clear()
        val beaconParser = BeaconParser()
        // Both layouts match feaa at bytes 0-1; this one needs 20 at byte 2 and reads only data
        // fields.
        beaconParser.h("x,s:0-1=feaa,m:2-2=20,d:3-3,d:4-5,d:6-7,d:8-11,d:12-15")

        beaconManager.i.add(beaconParser)
        val secondBeaconParser = BeaconParser()
        // This one needs 00 at byte 2, gives identifiers at bytes 4-13 and 14-19, and a power of
        // -41.
        secondBeaconParser.h("s:0-1=feaa,m:2-2=00,p:3-3:-41,i:4-13,i:14-19")

        beaconManager.i.add(secondBeaconParser)

        beaconManager.k(region)
            .b_4
            .value
            .observeForever(rangingObserver)
        beaconManager.t(region)
    }

    override fun stopMonitoring() {
        // Drop every range notifier before detaching the observer
        BeaconLog.log("BeaconManager", "API removeAllRangeNotifiers")
        beaconManager.d.clear()
        beaconManager.k(region)
            .b_4
            .value
            .removeObserver(rangingObserver)
        // Stop ranging in every region that is still being ranged
        for (rangedRegion in Collections.unmodifiableSet(beaconManager.f)) {
            beaconManager.v(rangedRegion)
        }

        beaconManager.r()
        Logging.logger.info("Init: Disable as foreground service scan")
        if (beaconManager.l()) {
            Logging.logger.warning("Cannot stop scan in foreground mode, beacon manager is bound")
        } else {
            beaconManager.f()
        }
    }

}
