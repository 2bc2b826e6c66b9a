package app.beacon2

import app.usecase.SuspendCall

/**
 * Strategy to (un)schedule the periodic [BeaconService] check
 */
interface BeaconServiceToggle : SuspendCall<Unit, BeaconServiceToggle.Params> {
    /**
     * Defaults to enabling; passing false requests cancelling the scheduled check.
     */
    data class Params(internal val enable: Boolean = true)
}
