/*
 * Contract for a use case that checks one scanned beacon and returns a Result holding either the
 * recognised beacon or a failure.
 */
package app.beacon2

import app.elles.beacon.AppEllesBeacon
import app.usecase.SuspendCall
import org.altbeacon.beacon.Beacon

interface BeaconDetector : SuspendCall<Result<AppEllesBeacon>, BeaconDetector.Params> {
    data class Params(val beacon: Beacon)
}
