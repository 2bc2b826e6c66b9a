/*
 * Converts each ranged batch with the monitor's BeaconDetector and appends every successful result
 * to the monitor's beaconState.
 */
package app.beacon

import androidx.lifecycle.Observer
import app.beacon2.BeaconDetector
import app.elles.beacon.AppEllesBeacon
import app.logging.Logging
import org.altbeacon.beacon.Beacon

class BeaconStateObserver(
    private val monitor: StateBeaconMonitorImpl
) : Observer<Collection<Beacon>> {

    override fun onChanged(value: Collection<Beacon>) {
        Logging.logger.info("Ranged: ${value.size} beacons")
        val detectedBeacons = mutableListOf<AppEllesBeacon>()
        value.forEach {
            val result: Result<AppEllesBeacon> = monitor.createAppEllesBeaconFromBeacon
                .execute(BeaconDetector.Params(it))
            // Failed conversions are dropped without logging, and only successes are kept.
            result.onSuccess { beacon -> detectedBeacons.add(beacon) }
        }

        if (detectedBeacons.isNotEmpty()) {
            with(monitor.beaconState) {
                val list = this.value.toMutableList()
                list.addAll(detectedBeacons)
                // A new list is assigned rather than mutated so StateFlow collectors see a change.
                // Nothing here removes entries, so they build up across batches.
                this.value = list.toList()
            }
        }
    }
}
