/*
 * Reconciles the beacon-check toggle with storage: a stored beacon address enables it and no
 * address disables it. Repeated calls with the same stored state send the same request each time.
 */
package app.beacon2

import beacon.BeaconAddressStore
import functions.unit.UnitToUnitFunction

/**
 * Syncs the persisted beacon state to the toggle service.
 */
class BeaconStateSyncer(
    private val toggle: BeaconServiceToggle,
    private val beaconStore: BeaconAddressStore,
) : UnitToUnitFunction {
    override suspend fun execute(input: Unit?) {
        if (beaconStore.getAddress() != null) {
            toggle.execute(BeaconServiceToggle.Params(true))
        } else {
            toggle.execute(BeaconServiceToggle.Params(false))
        }
    }
}
