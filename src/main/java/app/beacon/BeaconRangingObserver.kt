/*
 * Filters each ranged batch down to double-click events and publishes them through the owning
 * monitor's beaconFlow. A beacon qualifies when the first ten bytes of identifier 0 and all of
 * identifier 1 match BeaconConstants values, and identifier 2 equals DOUBLE_CLICK.
 */
package app.beacon

import androidx.lifecycle.Observer
import app.constants.BeaconConstants
import app.elles.beacon.AppEllesBeacon
import app.logging.Logging
import kotlinx.coroutines.launch
import org.altbeacon.beacon.Beacon

class BeaconRangingObserver(
    private val monitor: AppEllesBeaconMonitorImpl
) : Observer<Collection<Beacon>> {

    override fun onChanged(value: Collection<Beacon>) {
        Logging.logger.info("Ranged: ${value.size} beacons")
        val appEllesBeacons = mutableListOf<AppEllesBeacon>()
        value.forEach {

            try {
                // An identifier shorter than ten bytes, or a missing identifier, throws here, and
                // the catch below logs it and skips only that beacon.
                val beaconManufacturer = it.identifiers[0].toByteArray().sliceArray(0..9)
                val beaconInvertedIdUid = it.identifiers[1].toByteArray()
                val beaconEngName = it.identifiers[2].toByteArray()

                if (beaconManufacturer.contentEquals(BeaconConstants.PREFIX) &&
                    beaconInvertedIdUid.contentEquals(BeaconConstants.SECOND)
                ) {
                    if (beaconEngName.contentEquals(BeaconConstants.LONG_PRESS)) {
                        Logging.logger.info("Long press event. Ignored for now.")
                        // Only this beacon is skipped, and the loop carries on with the rest.
                        return@forEach
                    } else if (beaconEngName.contentEquals(BeaconConstants.DOUBLE_CLICK)) {
                        Logging.logger.info("Double click event")
                        appEllesBeacons += AppEllesBeacon(it)
                    }

                }
            } catch (e: Exception) {
                Logging.logger.error(e, "Cannot parse beacon information")
            }
        }

        // Empty batches are never emitted. A copy is emitted, so later changes to this local list
        // cannot reach collectors.
        if (appEllesBeacons.isNotEmpty()) {
            monitor.logger.launch {
                monitor.beaconFlow.emit(appEllesBeacons.toList())
            }
        }
    }
}
