package app.beacon

import android.app.Notification
import app.coroutines.CoroutinesDispatcherProvider
import app.elles.beacon.AppEllesBeacon
import app.logging.Logging
import beaconlogging.BeaconLog
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import viewmodel.BeaconRegion
import java.util.Collections

class AppEllesBeaconMonitorImpl(
    val beaconManager: BeaconManager,
    val coroutinesDispatcherProvider: CoroutinesDispatcherProvider
) : BeaconForegroundMonitor {
    /**
     * Coroutine scope on the default dispatcher, created on first use.
     */
    val logger by lazy {
        CoroutineScope(
            coroutinesDispatcherProvider.defaultDispatcher +
                    CoroutineName(AppEllesBeaconMonitorImpl::class.java.simpleName)
        )
    }
    val region = BeaconRegion()
    /**
     * No replay: a batch emitted while nothing collects is lost.
     */
    val beaconFlow = MutableSharedFlow<List<AppEllesBeacon>>()
    val rangingObserver = BeaconRangingObserver(this)
    override fun observeBeacons(): SharedFlow<List<AppEllesBeacon>> = beaconFlow.asSharedFlow()

    override fun startForeground(notification: Notification) {
        // Start from a stopped state so a repeated start does not leave the observer or old
        // ranging in place.
        stopMonitoring()

        if (beaconManager.o) {
            beaconManager.q()
        }
        if (!beaconManager.l()) {
            beaconManager.g(notification)
        }
        // Cleared first so parsers do not pile up across restarts.
        beaconManager.i.clear()
        val beaconParser = BeaconParser()
        // Three identifiers at bytes 4-19, 20-21 and 22-23, read by the observer as identifiers 0,
        // 1 and 2.
        beaconParser.h("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24")
        beaconManager.i.add(beaconParser)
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
        // While bound, the final step is skipped and only a warning is logged.
        if (beaconManager.l()) {
            Logging.logger.warning("Cannot stop scan in foreground mode, beacon manager is bound")
        } else {
            beaconManager.f()
        }
    }

}
